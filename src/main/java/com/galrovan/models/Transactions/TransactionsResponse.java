/*
 * Gson model for one page of transaction history: paging counters kept as strings, a boxed success
 * flag and a list of Transaction entries. The string getters pass their fields through
 * StringUtils.nullToEmpty. The list getter replaces a missing list with a new empty one, so it
 * never returns null.
 */
package com.galrovan.models.Transactions;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionsResponse {

    /**
     * The paging values arrive as strings and are returned as strings, so callers that need to
     * compare or add them must parse them first.
     */
    @Expose
    @SerializedName("total_entries")
    private String totalEntries;
    @Expose
    @SerializedName("current_page")
    private String currentPage;
    @Expose
    @SerializedName("per_page")
    private String perPage;
    @Expose
    @SerializedName("total_pages")
    private String totalPages;
    /**
     * Boxed, so this is null when the reply omits the flag, and unboxing it straight into a
     * boolean would throw.
     */
    @Expose
    private Boolean success;
    private ArrayList<Transaction> transactions;

    public String getTotalEntries() {
        return StringUtils.nullToEmpty(totalEntries);
    }

    public void setTotalEntries(String totalEntries) {
        this.totalEntries = totalEntries;
    }

    public String getCurrentPage() {
        return StringUtils.nullToEmpty(currentPage);
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getPerPage() {
        return StringUtils.nullToEmpty(perPage);
    }

    public void setPerPage(String perPage) {
        this.perPage = perPage;
    }

    public String getTotalPages() {
        return StringUtils.nullToEmpty(totalPages);
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * When the field is null, a new empty list is built on each call and is not stored, so
     * anything added to it in that case is lost.
     */
    public ArrayList<Transaction> getTransactions() {
        return transactions == null ? new ArrayList<Transaction>() : transactions;
    }

    public void setTransactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }
}
