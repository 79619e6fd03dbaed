/*
 * Shows a full-screen PopupWindow with one button per title inside an inflated layout; every
 * button forwards its click to the caller's listener and then dismisses the popup.
 */
package com.caltenia.yingji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.yang.view.RippleButton;

public class DialogHelper {

	public static void showPopupWindow(Context context, String[] btnTitles,
			final View.OnClickListener listener, View parent) {
		// 黑色透明的背景
		View popContent = LayoutInflater.from(context).inflate(
				R.layout.item_popupwindows, null);
		final PopupWindow pop = new PopupWindow(popContent,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout ll_popup = (LinearLayout) popContent
				.findViewById(R.id.ll_popup);
		
		// Each button's tag is its index as a string ("0", "1", ...), which is how the shared
		// listener tells the buttons apart; sizes scale by Constant.screenDensity, so a density of
		// 2.0 gives a 96px height and 16px vertical padding, while an unset density of 0 collapses
		// them.
		for(int i = 0;i<btnTitles.length;i++){
			RippleButton rbtn_i = new RippleButton(context);
			rbtn_i.setPadding(0, (int)(8*Constant.screenDensity), 0, (int)(8*Constant.screenDensity));
			rbtn_i.setBackgroundResource(R.drawable.login_edit_bg);
			rbtn_i.setGravity(Gravity.CENTER);
			rbtn_i.setTextColor(context.getResources().getColor(R.color.color_yang_commonTextGray));
			rbtn_i.setText(btnTitles[i]);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(48*Constant.screenDensity));
			rbtn_i.setLayoutParams(llp);
			rbtn_i.setTag(i+"");
			rbtn_i.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					pop.dismiss();
				}
			});
			ll_popup.addView(rbtn_i);
		}
		popContent.startAnimation(AnimationUtils
				.loadAnimation(context, R.anim.fade_ins));
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_2));
		// The non-null background, together with focusable and outside-touchable, lets touches
		// outside the buttons and the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 10);
	}
}
