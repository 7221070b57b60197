/*
 * Drives the style and size pickers on a deal screen. Deals without variants get the picker
 * hidden; otherwise a full-screen loader shows and the deal's variants are requested, with the
 * parsed response going to the caller's listener. bindVariants fills the option lists from a
 * helper built on that response and wires each button to a VariantDropdown offering only values
 * compatible with the other choice. Each pick, or a selection pushed in through applySelection,
 * resolves to a concrete variant or a fallback built from the deal's own figures, sent to the deal
 * controller with an image position.
 */
package com.galrovan.product.variants;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.galrovan.R;
import com.galrovan.animation.AnimationCallback;
import com.galrovan.animation.FadeInAnimation;
import com.galrovan.animation.ViewAnimation;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.DealDetails.DealDetails;
import com.galrovan.models.deals.variants.ProductVariantsResponse;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.models.deals.variants.VariantOptions;
import com.galrovan.utils.MessageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class VariantSelector {

    Home home;
    /**
     * Positions in styleOptions and sizeOptions; 0 is the placeholder entry, so 0 means nothing
     * picked on that side.
     */
    private int selectedStyleIndex = 0;
    private int selectedSizeIndex =0;
    /**
     * Values of the current picks, empty until one is chosen; each dropdown uses the other side's
     * value to limit its own choices.
     */
    private String selectedStyle="", selectedSize="";
    private Button styleButton;
    private Button sizeButton;
    com.galrovan.helpers.VariantSelector variantManager;
    ArrayList<String > styleOptions=new ArrayList<>(), sizeOptions=new ArrayList<>();
    private View styleLayout, sizeLayout;
    ProductVariantsResponse variantsResponse;
    private DealDetailsBaseFragment dealController;
    private View variantLayout;
    /**
     * Concrete variant picked so far, or null while the selection is incomplete or has been reset.
     */
    private Variant selectedVariant;
    private boolean optionsLoaded =false;
    private int pendingIndex = 0;
    private boolean refreshNeeded = true ;
    /**
     * Raised whenever the deal-level fallback variant is built; within this class only the setter
     * lowers it.
     */
    private boolean priceUpdatePending = false ;

    /**
     * Leaves every view and controller field null, so only the two-argument constructor prepares
     * the picker methods.
     */
    public VariantSelector() {
    }

    public VariantSelector(View dealScreenLayout, DealDetailsBaseFragment controller) {
        dealController = controller;
        variantLayout = dealScreenLayout.findViewById(R.id.product_variant_selection_layout);
        styleLayout = dealScreenLayout.findViewById(R.id.product_variant_style_layout);
        sizeLayout = dealScreenLayout.findViewById(R.id.product_variant_size_layout);
        styleButton = (Button) dealScreenLayout.findViewById(R.id.select_style_product_variant_button);
        sizeButton = (Button) dealScreenLayout.findViewById(R.id.select_size_product_variant_button);
    }

    /**
     * Must run before bindVariants, which uses the Home stored here to hide the loader and read
     * resources.
     */
    public void showVariants(DealDetails details, ServerResponseListener listener, Home home) {
        this.home = home;
        // Deals that are not product deals or have variants turned off just hide the picker; no
        // request is sent and the loader never shows.
        if (!details.isProductDeal() || !details.areVariantsEnabled()) {
            variantLayout.setVisibility(View.GONE);
        } else {
            home.showFullScreenLoader();
            fetchVariants(details.getId(), listener);
        }
    }

    public void fetchVariants(String dealId, ServerResponseListener listener) {
        // Sends no query parameters; the body is parsed as ProductVariantsResponse and delivered
        // to the given listener, not to this class.
        HashMap params = new HashMap();
        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, "/deals/" + dealId + "/variants/", params, TypeToken.get(ProductVariantsResponse.class), listener);
    }

    public void bindVariants(ProductVariantsResponse variantsResponse, ArrayList<String> availableOptions) {
        // The fade runs while the buttons are filled in below; the layout is marked visible only
        // once the animation completes.
        new FadeInAnimation(variantLayout).setDuration(300L).setListener(new AnimationCallback() {
            @Override
            public void onComplete(ViewAnimation animation) {
                variantLayout.setVisibility(View.VISIBLE);
            }
        }).start();
        this.variantsResponse = variantsResponse;
        // The helper is rebuilt for each response and supplies the option lists, availability
        // lookups and image indexes the pickers use; the controller receives the image sets before
        // the loader is hidden.
        variantManager = new com.galrovan.helpers.VariantSelector(variantsResponse.getVariants(), dealController.getDealDetails().getMainImage(), availableOptions,home);
        dealController.onImagesUpdated(variantManager.getImageMatrices(), this);
        home.hideFullScreenLoader();
        styleOptions = variantManager.getTitles();
        // Index 0 of the titles is the placeholder, so the button starts with nothing picked.
        styleButton.setText(styleOptions.get(0));
        setupStyleButton();
        if (!variantManager.isSingleOption()) {
            styleLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            sizeOptions = variantManager.getSubTitles();
            sizeButton.setText(sizeOptions.get(0));
            setupSizeButton();
        } else {
            styleLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) styleLayout.getLayoutParams();
            int margin = (int) (home.getResources().getDimension(R.dimen.space_10_dip));
            params.setMargins(margin, 0, margin, 0);
            styleLayout.setLayoutParams(params);
        }
    }

    private void setupStyleButton() {
        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty option list shows a message instead of opening an empty popup.
                if (styleOptions.size() == 0)
                    MessageUtils.showMessage(home, home.getString(R.string.no_variants_available) + " ");
                else {
                    VariantDropdown dropdown = new VariantDropdown(home, styleButton);
                    // Only styles that pair with the chosen size are pickable, since
                    // getAvailableValues receives the current size value.
                    ListPopupWindow window = dropdown.showPopup(variantManager.getAvailableValues(selectedSize), styleOptions,selectedStyleIndex,new VariantDropdown.OptionSelectionListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            selectedStyleIndex = index;
                            selectedStyle=styleOptions.get(index);
                            updateSelection();
                        }
                    });
                    // The popup is shown first and then scrolled to the current pick; opening a
                    // picker also removes red borders left by highlightUnselected.
                    window.show();
                    window.setSelection(selectedStyleIndex);
                    clearHighlights();
                }
            }
        });
    }

    private void setupSizeButton() {
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeOptions.size() == 0)
                    MessageUtils.showMessage(home, home.getString(R.string.no_variants_available) + " ");
                else {
                    VariantDropdown dropdown = new VariantDropdown(home, sizeButton);
                    // Mirrors the style picker: sizes are limited to those in the helper's row for
                    // the chosen style.
                    ListPopupWindow window = dropdown.showPopup(variantManager.getRowValues(selectedStyle), sizeOptions,selectedSizeIndex,new VariantDropdown.OptionSelectionListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            selectedSizeIndex = index;
                            selectedSize=sizeOptions.get(index);
                            updateSelection();
                        }
                    });
                    window.show();
                    window.setSelection(selectedSizeIndex);
                    clearHighlights();
                }

            }

        });
    }

    /**
     * Puts a red border round the parent of each visible picker still on its placeholder;
     * clearHighlights turns it back to white.
     */
    public void highlightUnselected() {
        if (styleLayout.isShown() && selectedStyleIndex==0)
            ((View) styleLayout.getParent()).setBackgroundResource(R.drawable.white_bg_with_bold_red_border_xml);
        if (sizeLayout.isShown()) {
            if (selectedSizeIndex==0)
                ((View) sizeLayout.getParent()).setBackgroundResource(R.drawable.white_bg_with_bold_red_border_xml);
        }
    }

    public void clearHighlights() {
        if (styleLayout.isShown())
            ((View) styleLayout.getParent()).setBackgroundResource(android.R.color.white);
        if (sizeLayout.isShown())
            ((View) sizeLayout.getParent()).setBackgroundResource(android.R.color.white);
    }

    /**
     * styleId and sizeId index the response's variant grid by row and column, and -1 for both
     * resets the pickers. Example: 1 and 2 read variants.get(1).get(2), whose option values become
     * the style and size; indexOf then finds their positions in the option lists and returns -1
     * for an absent value.
     */
    public void applySelection(int styleId, int sizeId, int mainImageIndex) {
        // Reset restores the placeholder texts in subtitle colour and sends the fallback variant
        // with image 0.
        if (styleId==-1 && sizeId==-1){
            selectedStyle = "";
            selectedSize = "";
            selectedStyleIndex=0;
            selectedSizeIndex=0;
            styleButton.setText(styleOptions.get(0));
            styleButton.setTextColor(home.getResources().getColor(R.color.text_subtitle_color));
            if (!variantManager.isSingleOption()) {
                sizeButton.setText(sizeOptions.get(0));
                sizeButton.setTextColor(home.getResources().getColor(R.color.text_subtitle_color));
            }
            dealController.onVariantSelected(buildBaseVariant(),0);
            selectedVariant=null;
        }
        else {
            // Option 0 of the variant holds the style value and option 1 the size value; the size
            // part is skipped for single-dimension deals.
            Variant variant = variantsResponse.getVariants().get(styleId).get(sizeId);
            selectedStyle = variant.getOptions().get(0).getOptionValue();
            selectedStyleIndex=styleOptions.indexOf(selectedStyle);
            styleButton.setText(selectedStyle);
            styleButton.setTextColor(home.getResources().getColor(R.color.text_title_color));
            selectedVariant=variant;
            if (!variantManager.isSingleOption()) {
                selectedSize = variant.getOptions().get(1).getOptionValue();
                selectedSizeIndex=sizeOptions.indexOf(selectedSize);
                sizeButton.setText(selectedSize);
                sizeButton.setTextColor(home.getResources().getColor(R.color.text_title_color));
            }
            dealController.onVariantSelected(variant, mainImageIndex);
        }
    }

    // Index 0 in both option lists is the "nothing selected" entry
    private void updateSelection() {
        // The pager moves below follow this choice, so onPageSelected must not apply the
        // picture's variant over it; the flag is set again once they are done.
        refreshNeeded = false;
        // Four cases by which indexes are past the placeholder. With only a style picked, a
        // single-dimension deal resolves directly: selectedStyleIndex 3 reads row 2, column 0,
        // because the placeholder shifts option positions by one. A two-dimension deal stays
        // incomplete and nothing is sent to the controller.
        if (selectedStyleIndex!=0 && selectedSizeIndex==0){
            if (variantManager.isSingleOption()){
                Variant var=variantManager.getVariants().get(selectedStyleIndex-1).get(selectedSizeIndex);
                int imageIndex = variantManager.getImageIndexForId(var.getImageId());
                dealController.getImagePager().setCurrentItem(imageIndex);
                dealController.onVariantSelected(var, imageIndex);
                selectedVariant=var;
            }
            else{
                selectedVariant=null;
            }
        }
        else if (selectedStyleIndex==0 && selectedSizeIndex!=0) {
            // A size without a style is incomplete, so the pager and controller are left
            // untouched.
            selectedVariant=null;
        }
        else if (selectedStyleIndex==0 && selectedSizeIndex==0){
            // Both back on placeholders: the pager returns to the first image and the deal-level
            // fallback is sent.
            dealController.getImagePager().setCurrentItem(0);
            dealController.onVariantSelected(buildBaseVariant(),0);
            selectedVariant=null;
        }
         else{
            // Both picked: the helper looks up the variant by the two values and supplies the
            // image index the pager moves to.
            Variant variant = variantManager.findVariant(selectedStyle, selectedSize);
            int index = variantManager.getSelectedImageIndex();
            dealController.getImagePager().setCurrentItem(index);
            dealController.onVariantSelected(variant, index);
            selectedVariant=variant;
        }
        refreshNeeded = true;
    }

    // Variant carrying the deal's own price and stock values
    private Variant buildBaseVariant(){
        // Every fallback build raises the flag, including the reset path in applySelection.
        priceUpdatePending = true ;
        Variant var=new Variant();
        var.setListPrice(dealController.getDealDetails().getListPrice());
        var.setDiscountedPrice(dealController.getDealDetails().getDiscountedPrice());
        var.setPercentDiscount(dealController.getDealDetails().getPercentDiscount());
        var.setSaving(dealController.getDealDetails().getSaving());
        var.setPercentSold(dealController.getDealDetails().getPercentSold());
        var.setBoughtCount(dealController.getDealDetails().getBoughtCount());
        var.setRemainingQuantity(dealController.getDealDetails().getRemainingQuantity());
        var.setSoldOut(dealController.getDealDetails().isSoldOut());
        return var;
    }

    public Variant getSelectedVariant() {
        return selectedVariant;
    }

    public com.galrovan.helpers.VariantSelector getVariantManager() {
        // Before bindVariants the field is null; callers then get a fresh empty helper, a new one
        // on each call that is never stored.
        return variantManager==null ? new com.galrovan.helpers.VariantSelector() : variantManager;
    }
    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public boolean isPriceUpdatePending() {
        return priceUpdatePending;
    }

    public void setPriceUpdatePending(boolean priceUpdatePending) {
        this.priceUpdatePending = priceUpdatePending;
    }
}
