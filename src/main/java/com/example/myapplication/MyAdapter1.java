/*
 * Binds selectable device rows to the dlist layout, showing title, info, state and expiry. Each
 * row's checkbox choice is kept in its own map under the checkbox key, as 1 or 0. The constructor
 * stores the given list both as the visible data and as the filter source, so a title search can
 * narrow data and an empty query brings back the full list. Checkbox changes from the user and
 * from setItem write into the same map objects the source holds, so choices survive filtering.
 */
package com.example.myapplication;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdapter1 extends BaseAdapter implements Filterable {
    private Context context;
    private ListView mListView;
    private LayoutInflater layoutInflater;
    MyFilter mFilter;
    /**
     * Captured once in the constructor and never reassigned, so every search runs against the list
     * given at construction.
     */
    private List<Map<String, Object>> backcitysBeanList;
    private List<Map<String, Object>> data;
    private int mPosition;
    public MyAdapter1(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data=data;
        this.backcitysBeanList = data;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }
    /**
     * Writes the choice into the row at position in the current, possibly filtered, list without
     * refreshing the view; the box shows it on the next getView.
     */
    public void setItem(int position,boolean ok)
    {
        if(ok) {
            data.get(position).put("checkbox", "1");
        }
        else
        {
            data.get(position).put("checkbox", "0");
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Visibility and colour are set both ways because a recycled view still carries the previous
     * row's settings.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.dlist, null);
            holder.image = convertView.findViewById(R.id.image);
            holder.title = convertView.findViewById(R.id.title);
            holder.state = convertView.findViewById(R.id.state);
            holder.Che = convertView.findViewById(R.id.checkBox);
            holder.info = convertView.findViewById(R.id.info);
            holder.expiryDate = convertView.findViewById(R.id.expiryDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText((String) data.get(position).get("title"));
        holder.info.setText((String) data.get(position).get("info"));
        holder.state.setText((String) data.get(position).get("state"));
        if("正常".equals(data.get(position).get("status")) || "未知".equals(data.get(position).get("status")))
        {
            holder.expiryDate.setVisibility(View.GONE);
        } else {
            if(!"NULL".equals(data.get(position).get("expiryDate"))) {
                holder.expiryDate.setVisibility(View.VISIBLE);
                holder.expiryDate.setText("服务到期时间: " + data.get(position).get("expiryDate"));
            } else {
                holder.expiryDate.setVisibility(View.GONE);
            }
        }

        // Offline, service-expired, stopped or unknown states are red, broadcasting is teal,
        // scheduled broadcast is yellow, and any other state is green.
        String state = (String) data.get(position).get("state");
        if ("离线".equals(state) || "服务到期".equals(state) || "停机".equals(state) || "未知".equals(state)) {
            holder.state.setBackgroundColor(context.getResources().getColor(R.color.RED));
        }else if("正在广播".equals(data.get(position).get("state"))){
            holder.state.setBackgroundColor(context.getResources().getColor(R.color.teal_200));
        }else if("定时广播".equals(data.get(position).get("state"))){
            holder.state.setBackgroundColor(context.getResources().getColor(R.color.YELLOW));
        }else {
            holder.state.setBackgroundColor(context.getResources().getColor(R.color.GREEN));
        }
        // The listener is replaced before setChecked below, so any change event that call fires
        // writes to this row, not to the row the recycled view showed before.
        holder.Che.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked==true){
                    data.get(position).put("checkbox", "1");
                } else {
                    data.get(position).put("checkbox", "0");
                }
            }
        });
        // Only the text 0 shows the box unchecked; a missing key or any other value shows it
        // checked.
        if("0".equals(data.get(position).get("checkbox")))
            holder.Che.setChecked(false);
        else
            holder.Che.setChecked(true);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView status;
        public Button view;
        public TextView state;
        public TextView info;
        public CheckBox Che ;
        public TextView expiryDate;
    }

    /**
     * Filters the constructor's list by title. Matching rows are the same map objects, so a
     * checkbox value set on a filtered row stays in the full list.
     */
    class MyFilter extends Filter {

        //自定义过滤规则
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // An empty query returns the source list itself; otherwise the title must contain the
            // query, case-sensitive, and a row without a title throws.
            List<Map<String, Object>> filterList;
            FilterResults results = new FilterResults();
            //如果搜索框内容为空，就返回原始数据
            if (TextUtils.isEmpty(charSequence)) {
                filterList = backcitysBeanList;

            } else {
                //否则把符合条件的数据对象添加到集合中
                filterList = new ArrayList<>();
                for (Map<String, Object> bean : backcitysBeanList) {
                    if (bean.get("title").toString().contains(charSequence))
                        filterList.add(bean);
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        //返回过滤结果
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and swaps data; a count of zero invalidates the list instead
            // of notifying a change.
            data = (List<Map<String, Object>>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
