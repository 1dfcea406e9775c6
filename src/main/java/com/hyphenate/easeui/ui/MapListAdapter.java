/*
 * Shows address entries as rows with a selection icon, a name and a detail line, and can report
 * the chosen entry.
 */
package com.hyphenate.easeui.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hyphenate.easeui.R;

public class MapListAdapter extends BaseQuickAdapter<MapBaseBean, BaseViewHolder> {

    public MapListAdapter() {
        super(R.layout.item_data_page_address);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, MapBaseBean bean) {
        // The icon only reflects the entry's flag; this adapter does not change selection.
        if (bean.isSelect()) {
            baseViewHolder.setImageResource(R.id.ivSelect, R.drawable.demo_check_selected);
        } else {
            baseViewHolder.setImageResource(R.id.ivSelect, R.drawable.demo_check_unselect);
        }
        baseViewHolder.setText(R.id.tvAdrName, bean.getName());
        baseViewHolder.setText(R.id.tvAdrDetail, bean.getDetail());

    }

    /**
     * Returns the first entry whose flag is set, so an earlier entry wins if several are selected;
     * returns null when the list is empty or none is selected.
     */
    public MapBaseBean getChooseData() {
        MapBaseBean bean = null;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelect()) {
                bean = getData().get(i);
                return bean;
            }
        }
        return bean;
    }
}
