/*
 * Rebalances an AlertDialog's button row when the dialog is shown. onShow collects the buttons
 * that have text and gives each a layout weight of 1. It then weights the button panel's other
 * LinearLayout children, centres the panel and sets a weight sum, so the buttons spread evenly or,
 * when alone, sit centred.
 */
package com.melneren.econnect.generic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DialogButtonWeightAdjuster implements DialogInterface.OnShowListener {
	
	/**
	 * Checks the positive, negative and neutral buttons in that order and keeps only those whose
	 * text is non-empty; an OK-only dialog yields a one-element list.
	 */
	private ArrayList getNonEmptyButtons(AlertDialog dialog) {
		Button buttonArray[];
		ArrayList nonEmptyButtonList;

		buttonArray = new Button[3];
		buttonArray[0] = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
		buttonArray[1] = dialog.getButton( DialogInterface.BUTTON_NEGATIVE );
		buttonArray[2] = dialog.getButton( DialogInterface.BUTTON_NEUTRAL );
	
		nonEmptyButtonList = new ArrayList();
		for (Button button : buttonArray) {
			if (button.getText() != null &&
				button.getText().length() > 0) {
				nonEmptyButtonList.add(button);	
			}
		}
		
		return nonEmptyButtonList;
	}
	
	/**
	 * Only direct children that are LinearLayouts get the weight; any other child fails the cast
	 * with ClassCastException and is skipped.
	 */
	private void setChildButtonWeights(LinearLayout buttonPanel, float weight) {
		LinearLayout child;

		for (int i=0; i < buttonPanel.getChildCount(); i++) {
			try {
				child = (LinearLayout)buttonPanel.getChildAt(i);
				((LinearLayout.LayoutParams)child.getLayoutParams()).weight = weight;
			}catch(ClassCastException ex) {}
		}
	}
	
	private void setButtonListWeights(ArrayList buttonList, float weight) {
		for (Object object : buttonList) {
			LinearLayout.LayoutParams params;
			Button button;

			button = (Button)object;
			params = (LinearLayout.LayoutParams)button.getLayoutParams();  
			params.weight = weight;
		}
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
				
		AlertDialog dialog;
		LinearLayout bp;
		ArrayList buttonList;
		final float extraWeight = 0.5f;

		dialog = (AlertDialog)dialogInterface;
		
		buttonList = getNonEmptyButtons(dialog);
		if (buttonList.size() <= 0) {
			return;
		}

		setButtonListWeights(buttonList, 1.0f);

		// The first button's parent is taken as the panel holding all the buttons.
		bp = (LinearLayout) ((Button)buttonList.iterator().next()).getParent();

		/* 1ボタンの場合はBUTTONPANEL要素（親要素）の子要素の weight に extraWeight を設定し
         * （ボタンがつづまり、中央寄せとなる）
         * 2-3ボタンの場合は子要素の weight を 0 とする
         */
		setChildButtonWeights(bp, buttonList.size() > 1 ? 0.0f : extraWeight);

		bp.setGravity(Gravity.CENTER_HORIZONTAL);
		// One button gives 1 + 0.5 * 2 = 2.0, so the button fills half the row; three buttons give
		// 3 + 0 = 3.0, one share each.
		bp.setWeightSum(1.0f * buttonList.size() + (buttonList.size() > 1 ? 0.0f : extraWeight) * 2);
	}
}
