// Stand-in for the JD-style address selector's BottomDialog (not the real library): a dialog at
// the bottom of the screen with one ListView that lists provinces, then the cities of the chosen
// province, then its counties; choosing a county reports the region (no streets: street is null).
// Region data is a tiny built-in table. Closing the dialog without a choice tells the close
// listener. Colours are given as colour resource ids.
package com.smarttop.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import java.util.Arrays;

public class BottomDialog extends Dialog {
    // Guangdong: Guangzhou (Tianhe, Yuexiu), Shenzhen (Nanshan, Futian);
    // Zhejiang: Hangzhou (Xihu, Shangcheng), Ningbo (Haishu, Jiangbei).
    private static final String[] PROVINCES = {"\u5e7f\u4e1c\u7701", "\u6d59\u6c5f\u7701"};
    private static final String[][] CITIES = {
            {"\u5e7f\u5dde\u5e02", "\u6df1\u5733\u5e02"},
            {"\u676d\u5dde\u5e02", "\u5b81\u6ce2\u5e02"}};
    private static final String[][][] COUNTIES = {
            {{"\u5929\u6cb3\u533a", "\u8d8a\u79c0\u533a"}, {"\u5357\u5c71\u533a", "\u798f\u7530\u533a"}},
            {{"\u897f\u6e56\u533a", "\u4e0a\u57ce\u533a"}, {"\u6d77\u66d9\u533a", "\u6c5f\u5317\u533a"}}};
    private static final String PLEASE_CHOOSE = "\u8bf7\u9009\u62e9";

    private final TextView header;
    private final View indicator;
    private final ArrayAdapter<String> adapter;
    private float textSize = 14f;
    private int unselectedColor;
    private int level;
    private int provinceIndex;
    private int cityIndex;
    private OnAddressSelectedListener addressListener;
    private AddressSelector.OnDialogCloseListener closeListener;
    private AddressSelector.onSelectorAreaPositionListener areaListener;

    public BottomDialog(Context context) {
        super(context);
        header = new TextView(context);
        indicator = new View(context);
        unselectedColor = header.getCurrentTextColor();
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                item.setTextColor(unselectedColor);
                return item;
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(position));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header);
        content.addView(indicator, LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        content.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a cancel, by the back key or a touch outside, tells the close listener; dismiss()
        // does not, and there is no close icon as in the library's dialog.
        setOnCancelListener(dialog -> {
            if (closeListener != null) {
                closeListener.dialogclose();
            }
        });
        showLevel();
    }

    /**
     * There is no way back to an earlier level; the library's selector shows a tab per level that
     * can be tapped to return to it.
     */
    private void choose(int position) {
        if (level == 0) {
            provinceIndex = position;
            level = 1;
            showLevel();
        } else if (level == 1) {
            cityIndex = position;
            level = 2;
            showLevel();
        } else {
            if (areaListener != null) {
                areaListener.selectorAreaPosition(provinceIndex, cityIndex, position, -1);
            }
            if (addressListener != null) {
                addressListener.onAddressSelected(new Province(PROVINCES[provinceIndex]),
                        new City(CITIES[provinceIndex][cityIndex]),
                        new County(COUNTIES[provinceIndex][cityIndex][position]), null);
            }
        }
    }

    private void showLevel() {
        String[] names;
        String path;
        if (level == 0) {
            names = PROVINCES;
            path = "";
        } else if (level == 1) {
            names = CITIES[provinceIndex];
            path = PROVINCES[provinceIndex] + " ";
        } else {
            names = COUNTIES[provinceIndex][cityIndex];
            path = PROVINCES[provinceIndex] + " " + CITIES[provinceIndex][cityIndex] + " ";
        }
        header.setText(path + PLEASE_CHOOSE);
        adapter.clear();
        adapter.addAll(Arrays.asList(names));
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        adapter.notifyDataSetChanged();
    }

    /**
     * A fixed 2dp bar here; in the library the indicator slides under the active tab.
     */
    public void setIndicatorBackgroundColor(int colorRes) {
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Colours only the header, while the library uses this colour for the selected tab and list
     * item.
     */
    public void setTextSelectedColor(int colorRes) {
        header.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setTextUnSelectedColor(int colorRes) {
        unselectedColor = ContextCompat.getColor(getContext(), colorRes);
        adapter.notifyDataSetChanged();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        addressListener = listener;
    }

    public void setDialogDismisListener(AddressSelector.OnDialogCloseListener listener) {
        closeListener = listener;
    }

    public void setSelectorAreaPositionListener(AddressSelector.onSelectorAreaPositionListener listener) {
        areaListener = listener;
    }
}
