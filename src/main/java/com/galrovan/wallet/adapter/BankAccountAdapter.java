/*
 * Shows a list of BankAccount values in a RecyclerView, one inflated bank_account_item row each,
 * with bank name, account name and account number in its three TextViews. The holder looks those
 * views up once, when a row is created, and onBindViewHolder only copies the values of the account
 * at the bound position into them. setBankAccounts swaps the backing list and redraws, and a null
 * list shows no rows.
 */
package com.galrovan.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.wallet.BankAccount;

import java.util.List;

/**
 * The bank accounts the user can pay cash into, one row each: bank, account name and number.
 */
public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder> {

    /**
     * Used only as the Context from which rows are inflated.
     */
    private Home home;
    private List<BankAccount> bankAccounts;

    public BankAccountAdapter(Home home, List<BankAccount> bankAccounts) {
        this.home = home;
        this.bankAccounts = bankAccounts;
    }

    /**
     * Replaces the shown list with the given one and redraws.
     */
    public void setBankAccounts(List<BankAccount> bankAccounts) {
        this.bankAccounts = bankAccounts;
        // The adapter keeps the caller's list reference itself, so without this call the
        // RecyclerView would go on drawing the old rows and count.
        notifyDataSetChanged();
    }

    @Override
    public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(home).inflate(R.layout.bank_account_item, parent, false);
        return new BankAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankAccountViewHolder holder, int position) {
        BankAccount bankAccount = bankAccounts.get(position);
        holder.bankName.setText(bankAccount.getBankName());
        holder.accountName.setText(bankAccount.getAccountName());
        holder.accountNumber.setText(bankAccount.getAccountNumber());
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from setBankAccounts, counts as empty, so the
        // RecyclerView never binds a position in it.
        return bankAccounts == null ? 0 : bankAccounts.size();
    }

    static class BankAccountViewHolder extends RecyclerView.ViewHolder {
        private TextView bankName;
        private TextView accountName;
        private TextView accountNumber;

        BankAccountViewHolder(View view) {
            super(view);
            bankName = (TextView) view.findViewById(R.id.bank_account_bank_name);
            accountName = (TextView) view.findViewById(R.id.bank_account_account_name);
            accountNumber = (TextView) view.findViewById(R.id.bank_account_account_number);
        }
    }
}
