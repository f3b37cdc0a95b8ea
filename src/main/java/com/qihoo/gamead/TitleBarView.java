/*
 * Builds a horizontal title bar, getmTitleH tall and filled with themeColorDark, that holds one
 * back button made of an icon and a text label. Taps go through a BackClickListener, which reads
 * the package-visible listener field at click time. So setListener can be called before or after
 * the bar is shown, and a null listener makes taps do nothing. The constructor loads the icon
 * bitmap before createBackButton, which reads it; releaseImage recycles it.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.res.UIConstants;

public class TitleBarView extends LinearLayout {
    
    private Context context;
    private Bitmap backIcon;
    private LinearLayout backButton;
    /**
     * The field is package-private so BackClickListener can read it, and it is null until
     * setListener is called.
     */
    OnBackListener listener;

    public TitleBarView(Context context) {
        super(context);
        this.context = context;
        // This must come before createBackButton, which passes this field to the ImageView.
        backIcon = DrawableManager.getInstance().getImageFromSrcFile("titlebar_back_normal.dat");

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                UIConstants.Params.getmTitleH()));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setBackgroundColor(AdSession.themeColorDark);

        backButton = createBackButton();
        backButton.setOnClickListener(new BackClickListener(this));
        this.addView(backButton);
    }

    public LinearLayout createBackButton() {
        LinearLayout backButton = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        backButton.setLayoutParams(params);
        backButton.setOrientation(LinearLayout.HORIZONTAL);
        backButton.setGravity(Gravity.CENTER_VERTICAL);

        // createButtonBackground returns null if building the drawable throws, which leaves the
        // button with no background.
        backButton.setBackgroundDrawable(createButtonBackground());
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(lp_image);
        image.setPadding(UIConstants.Params.getDimensions(10), 0,
                UIConstants.Params.getDimensions(10), 0);

        image.setImageBitmap(backIcon);
        backButton.addView(image);
        TextView back_text = new TextView(context);
        LinearLayout.LayoutParams lp_back_text = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_back_text.leftMargin = UIConstants.Params.getDimensions(5);
        back_text.setLayoutParams(lp_back_text);
        // Right padding of twice 10 units widens the tappable area past the end of the label.
        back_text.setPadding(0, 0, UIConstants.Params.getDimensions(10) * 2, 0);
        // setTextAppearance sets the size and the colour; the setTextColor call after it overrides
        // the colour with white, so the two calls must stay in this order.
        back_text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        back_text.setText("返回");
        back_text.setTextColor(getResources().getColor(android.R.color.white));
        backButton.addView(back_text);
        return backButton;
    }

    public void releaseImage() {
        if (backIcon != null && !backIcon.isRecycled())
            backIcon.recycle();
        // The field is cleared even when the bitmap was already recycled, so repeat calls skip the
        // recycle.
        backIcon = null;
    }

    public StateListDrawable createButtonBackground() {
        StateListDrawable bg = null;
        try {
            GradientDrawable pressed = new GradientDrawable();
            pressed.setColor(Color.TRANSPARENT);
            pressed.setShape(GradientDrawable.RECTANGLE);
            GradientDrawable normal = new GradientDrawable();
            normal.setColor(AdSession.themeColorMid);
            normal.setShape(GradientDrawable.RECTANGLE);
            bg = new StateListDrawable();
            // Enabled and pressed shows themeColorMid; enabled but not pressed shows transparent,
            // so the bar colour shows through.
            bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed },
                    normal);
            bg.addState(new int[] { android.R.attr.state_enabled }, pressed);
        } catch (Exception e) {
            e.printStackTrace();
            bg = null;
        }
        return bg;
    }

    /**
     * Replaces any earlier listener; passing null turns back taps into no-ops.
     */
    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

}
