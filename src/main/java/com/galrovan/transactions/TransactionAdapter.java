/*
 * Adapter that lists transactions as rows of date, name and amount. Recycled rows are reused
 * through a view holder stored in each row's tag. setTransactions swaps in a whole new list and
 * triggers a redraw. getView looks up or creates the holder, then binds the transaction at that
 * index.
 */
package com.galrovan.transactions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.Transactions.Transaction;
import com.galrovan.utils.AppUtils;

import java.util.List;

public class TransactionAdapter extends BaseAdapter
{
	private Activity activity;
	private List<Transaction> transactions;
	/**
	 * Loaded once from R.string.naira_symbol and put in front of every amount.
	 */
	private String nairaSymbol;

	public TransactionAdapter(Activity activity, List<Transaction> transactions)
	{
		this.activity = activity;
		this.transactions = transactions;
		this.nairaSymbol = activity.getString(R.string.naira_symbol);
	}

	public void setTransactions(List<Transaction> transactions)
	{
		this.transactions = transactions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return transactions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return transactions.get(position);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		TransactionViewHolder holder;

		// A null view means no recycled row is available, so one is inflated and given a holder.
		// Otherwise the holder saved in the tag is reused, which skips the findViewById lookups.
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.transaction_item, null);
			holder = new TransactionViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (TransactionViewHolder)(view.getTag());
		}

		Transaction transaction = transactions.get(index);
		holder.bind(transaction);

		return view;
	}

	class TransactionViewHolder
	{
		private TextView dateText;
		private TextView nameText;
		private TextView amountText;

		public TransactionViewHolder(View view)
		{
			dateText = (TextView) view.findViewById(R.id.transaction_date);
			nameText = (TextView) view.findViewById(R.id.transaction_name);
			amountText = (TextView) view.findViewById(R.id.transaction_amount);
		}

		public void bind(Transaction transaction)
		{
			dateText.setText(AppUtils.formatIsoAsLongDate(transaction.getDate()));
			nameText.setText(transaction.getName());
			// Symbol and amount are joined with no space between them, unlike
			// ServiceVariantAdapter, which puts a space between the two.
			amountText.setText(String.format("%s%s", nairaSymbol, transaction.getAmount()));
		}
	}
}
