/*
 * Shows a row of small indicator bars, one per page, and highlights the current one. setup grows
 * or shrinks the row to a count, adding views through createIndicator and removing them from the
 * end. setItemChecked moves the selected state from one bar to another. The indicators list and
 * the layout's children must stay in the same order, because removal uses the same index for both.
 */
package com.drasadex.group.mall.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.drasadex.group.mall.R;

import java.util.ArrayList;
import java.util.List;

public class EasePageIndicator extends LinearLayout{  
     public EasePageIndicator(Context context) {
          super(context);
     }

     public EasePageIndicator(Context context, AttributeSet attrs) {
          super(context, attrs);
     }

     public EasePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
     }

     private List<View> indicators = new ArrayList<View>();
     private int checkedPosition = 0;

     public void setup(int count){
          // A negative count is treated as zero. For example, count 5 with 3 bars gives offset 2,
          // and two bars are added. Count 1 with 3 bars gives offset -2, so the bars at indices 2
          // and 1 are removed.
          int offset = (count < 0 ? 0 : count) - indicators.size();

          if(offset > 0){
               for(int i=0; i<offset; i++){
                    indicators.add(createIndicator());
               }
          }else{
               // the lower bound is fixed before removing, as the list shrinks inside the loop
               int newSize = indicators.size() + offset;
               for(int i= indicators.size() - 1; i >= newSize; i--){
                    indicators.remove(i);
                    // This relies on child i being indicator i, which holds only while children
                    // are added through createIndicator.
                    removeViewAt(i);
               }
          }
     }

     /**
      * 可重写其样式
      */
     public View createIndicator(){
          View indicator = new View(getContext());
          // The bar is 16dp wide and 4dp tall.
          ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)EaseCommonUtils.dip2px(getContext(),16),(int)EaseCommonUtils.dip2px(getContext(),4));
          indicator.setLayoutParams(lp);
          indicator.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.demo_indicator_selector));
          // createIndicator adds the view itself, so callers such as setup must not add it again.
          addView(indicator);
          // Margins are set after addView because plain ViewGroup.LayoutParams carry no margins.
          // On add, LinearLayout swaps them for its own margin-capable params, which then get 5dp
          // on the left and right.
          if(indicator.getLayoutParams() instanceof MarginLayoutParams){
            ((MarginLayoutParams) indicator.getLayoutParams())
                    .setMargins((int)EaseCommonUtils.dip2px(getContext(),5),
                            0, (int)EaseCommonUtils.dip2px(getContext(),5),
                            0);
            indicator.requestLayout();
          }
          return indicator;
     }

     public void setItemChecked(int position){
          if(position < indicators.size() && position >= 0){
               // The old index may now be out of range if setup shrank the row, so it is cleared
               // only when still valid.
               if(checkedPosition > -1 && checkedPosition < indicators.size()){
                    indicators.get(checkedPosition).setSelected(false);
               }
               checkedPosition = position;
               // The selected state picks the matching state of the selector drawable. Position 0
               // is not shown as selected until this is called.
               indicators.get(checkedPosition).setSelected(true);
          }
     }
}
