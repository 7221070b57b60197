/*
 * Adapter for a list of service variants. Each row shows the variant's options, optionally its
 * discount and price, and a button whose click forwards the variant id to the fragment's
 * addVariantToCart. Two flags fixed at construction shape every row: variantsHaveSamePrice hides
 * the price block, and addToCartMode picks the button caption. Rows are recycled through a holder
 * in the view's tag. bind sets visibility, enabled state, background and caption on every call
 * because a row may have shown another variant before.
 */
package com.galrovan.variants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.deals.variants.ServiceVariantsFragment;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public class ServiceVariantAdapter extends ArrayAdapter<Variant>
{
	private Activity activity;
	private ServiceVariantsFragment controller;
	private ArrayList<Variant> variants;
	/**
	 * When true, bind hides the price header, the price value and the deal info on every row.
	 */
	private boolean variantsHaveSamePrice;
	/**
	 * Picks the caption for available variants: add-to-cart text when true, buy text otherwise.
	 * Either way, the click does the same thing.
	 */
	private boolean addToCartMode;
	private String nairaSymbol;

	public ServiceVariantAdapter(Activity activity, ServiceVariantsFragment controller, ArrayList<Variant> variants, boolean variantsHaveSamePrice, boolean addToCartMode)
	{
		super(activity, R.layout.service_variant_item, variants);
		this.activity = activity;
		this.controller = controller;
		this.variants = variants;
		this.variantsHaveSamePrice = variantsHaveSamePrice;
		this.addToCartMode = addToCartMode;
		this.nairaSymbol = activity.getString(R.string.naira_symbol);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		VariantViewHolder holder;

		if (view == null)
		{
			// Inflating against parent with attach false gives the row the list's layout params
			// without adding it to the list.
			view = activity.getLayoutInflater().inflate(R.layout.service_variant_item, parent, false);
			holder = new VariantViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (VariantViewHolder)(view.getTag());
		}

		Variant variant = variants.get(index);
		holder.bind(variant);

		return view;
	}

	class VariantViewHolder
	{
		private TextView optionsText;
		private TextView priceHeaderText;
		private TextView dealInfoText;
		private TextView priceValueText;
		private Button buyButton;

		public VariantViewHolder(View view)
		{
			optionsText = (TextView) view.findViewById(R.id.service_variant_options_text_view);
			priceHeaderText = (TextView) view.findViewById(R.id.service_variant_price_header_text_view);
			dealInfoText = (TextView) view.findViewById(R.id.service_variant_deal_info_text_view);
			priceValueText = (TextView) view.findViewById(R.id.service_variant_price_value_text_view);
			buyButton = (Button) view.findViewById(R.id.service_variant_buy_button);
			RippleHelper.applyRipple(buyButton);
		}

		public void bind(final Variant variant)
		{
			optionsText.setText(variant.getOptionsText());

			// The flag is fixed for the adapter, so every row takes the same branch.
			if (variantsHaveSamePrice)
			{
				dealInfoText.setVisibility(View.GONE);
				priceHeaderText.setVisibility(View.GONE);
				priceValueText.setVisibility(View.GONE);
			}
			else
			{
				dealInfoText.setVisibility(View.VISIBLE);
				priceHeaderText.setVisibility(View.VISIBLE);
				priceValueText.setVisibility(View.VISIBLE);

				// The int cast drops any fraction. For example, a percent discount of "25.6" and a
				// saving of "400" show as 25 % plus the discount text, a dash, the save text, then
				// the symbol and 400.
				String dealInfo = (int)(AppUtils.parseDoubleOrZero(variant.getPercentDiscount())) + " % " + activity.getString(R.string.discount) + " - " +
						activity.getString(R.string.save_variants) + " " + nairaSymbol + " " + variant.getSaving();

				dealInfoText.setText(dealInfo);
				priceValueText.setText(nairaSymbol + " " + variant.getDiscountedPrice());
			}

			// A sold-out row gets a disabled button. On phones it uses the sold_out_button
			// drawable; on tablets it gets a transparent background, a red caption and
			// subtitle-colored texts. A click listener left from an earlier variant stays attached
			// but cannot fire while the button is disabled.
			if (variant.hasSoldOut())
			{
				buyButton.setEnabled(false);

				if (! AppUtils.isTablet(activity))
				{
					buyButton.setBackgroundResource(R.drawable.sold_out_button);
				}
				else
				{
					buyButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
					buyButton.setTextColor(activity.getResources().getColor(R.color.text_color_red));
					optionsText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
					dealInfoText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
					priceHeaderText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
					priceValueText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
				}

				buyButton.setText(activity.getString(R.string.sold_out_caps));
			}
			else
			{
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.orange_button);

				if (addToCartMode)
				{
					buyButton.setText(activity.getString(R.string.add_to_cart));
				}
				else
				{
					buyButton.setText(activity.getString(R.string.buy));
				}

				buyButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						controller.addVariantToCart(variant.getId());
					}
				});

				// On tablets the colors are set again for available rows, because a recycled row
				// may still carry the sold-out colors.
				if (AppUtils.isTablet(activity))
				{
					buyButton.setTextColor(activity.getResources().getColor(R.color.white));
					optionsText.setTextColor(activity.getResources().getColor(R.color.color_primary));
					dealInfoText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
					priceHeaderText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
					priceValueText.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
				}
			}
		}
	}
}
