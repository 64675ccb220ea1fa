/*
 * Binds a list of device rows, each a map from string keys to values, to the list layout, and lets
 * a title search narrow them. The row list lives in a static field, so every instance of this
 * adapter reads and writes the same list. A second reference keeps the unfiltered rows once the
 * filter or an update method assigns it. The update methods match rows by IMEI, merge play, state
 * and volume fields into them, then refresh the view. A handler on the constructing thread takes
 * JSON results, drops a row by index when the message is the delete-success text, and shows the
 * message as a toast.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Created lazily by getFilter; once it is non-null, the update methods stop re-pointing
     * backcitysBeanList at data.
     */
    MyFilter mFilter;
    /**
     * Source list for the filter; null until getFilter or an update method assigns it, and it
     * stays the pre-filter list because filtering replaces only data.
     */
    private List<Map<String, Object>> backcitysBeanList;
    /**
     * Static, so a new adapter's constructor or setData replaces the rows seen by every existing
     * instance as well.
     */
    private static List<Map<String, Object>> data;
    private static int mypos;
    private MyAdapter myAdapter;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; a message with what 1 carries a JSON string with a mes text and, for the
     * delete-success text, the index of the row to drop.
     */
    public Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                String mess;
                try {
                    JSONObject b = new JSONObject(msg.obj.toString());
                    mess = b.getString("mes");
                    if("删除成功".equals(mess))
                    {
                        // The index is applied to the current data list, which is the filtered
                        // list if a filter result has been published.
                        int index=b.getInt("position");
                        data.remove(index);
                        // Goes through the saved self reference because, inside the anonymous
                        // Handler, this means the handler.
                        myAdapter.notifyDataSetChanged();
                    }
                    showTip(mess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Leaves backcitysBeanList alone, so a later empty query restores whatever list the filter
     * captured earlier rather than this one.
     */
    public void setData(List<Map<String, Object>> list)
    {
        data=list;
        notifyDataSetChanged();
    }
    public List<Map<String, Object>> getData()
    {
        return data;
    }
    @Override
    public Filter getFilter() {
        // The first call takes the current data reference as the filter source; later calls return
        // the same filter with that source.
        if (mFilter == null) {
            backcitysBeanList = data;
            mFilter = new MyFilter();
        }
        return mFilter;
    }
    /**
     * Removes every row whose IMEI value equals the argument from the filter source, and does
     * nothing while that source is null or empty. When the source and data are the same list
     * object, the row also leaves the visible list; callers must refresh the view themselves.
     */
    public void delItem(String username)
    {
        if(backcitysBeanList!=null && backcitysBeanList.size()>0)
        {
            Iterator<Map<String, Object>> iter = backcitysBeanList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> user = iter.next();
                // The break after iter.remove ensures remove is called at most once per row.
                for (Map.Entry<String, Object> entry : user.entrySet()) {
                    if(entry.getKey().equals("IMEI") && entry.getValue().equals(username))
                    {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Assigning the static field through this means that constructing any adapter swaps the shared
     * list.
     */
    public MyAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data=data;
        layoutInflater = LayoutInflater.from(context);
        myAdapter=this;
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
     * Removes from the current data list only, without notifying the view.
     */
    public void delItem(int position)
    {
        data.remove(position);
    }
    /**
     * Finds the first row whose IMEI text contains imei as a substring, and stores ver under the
     * key named by playname. For example, imei 1234 matches a row with IMEI 86123456, and playname
     * Version with ver 2.0 changes what the Version field shows. If no row matches, nothing
     * changes and no refresh happens.
     */
    public void SetItemPlayname(String imei,String playname,String ver)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        int i;
        boolean ok=false;
        for (i=0;i<data.size();i++) {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1=data.get(i);
            if(map1.containsKey("IMEI"))
            {
                if(map1.get("IMEI").toString().indexOf(imei)!=-1)
                {
                    ok=true;
                    map=map1;
                    // The break keeps i at the matched index, which the later data.set call
                    // depends on.
                    break;
                }
            }
        }
        if(ok==true)
        {
            map.put(playname,ver);
            data.set(i,map);
            if (mFilter == null) {
                backcitysBeanList = data;
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Takes four parallel JSON arrays read at the same index j. For each incoming IMEI, every row
     * whose IMEI is a substring of it gets playid, state and Volume from that index; the
     * containment runs the opposite way to SetItemPlayname. If an array is shorter than IMEI, a
     * JSONException is thrown when its end is passed, after earlier rows were already changed.
     */
    public void SetItemPlaynames(JSONArray IMEI,JSONArray playid,JSONArray state,JSONArray Volume) throws JSONException {

        //判断哪些IMEI在当前的列表
        for (int j = 0; j < IMEI.length(); j++) {
            String aa = IMEI.getString(j);
            for(int i=0;i<data.size();i++) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1=data.get(i);
                if(map1.containsKey("IMEI"))
                {
                    // There is no break here, so one incoming IMEI can update several rows.
                    if(aa.indexOf(map1.get("IMEI").toString())!=-1)
                    {
                        map1.put("playid",playid.getString(j));
                        map1.put("state",state.getString(j));
                        map1.put("Volume",Volume.getString(j));
                        data.set(i,map1);
                    }
                }
            }
        }
        // The source follows data only before the filter exists; afterwards the filter keeps its
        // own reference.
        if (mFilter == null) {
            backcitysBeanList = data;
        }
        notifyDataSetChanged();
    }
    /**
     * Reuses the row view and its holder when Android passes a recycled view. Each display choice
     * below sets visibility or colour both ways, so a recycled view does not keep the previous
     * row's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Zujian zujian = null;
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.list, null);

            zujian.image = convertView.findViewById(R.id.image);
            zujian.playid = convertView.findViewById(R.id.playid);
            zujian.Volume = convertView.findViewById(R.id.Volume);
            zujian.title = convertView.findViewById(R.id.title);
            // tag is read only when the view is first inflated, so after recycling it still holds
            // the IMEI of the row that created the view.
            zujian.tag = (String) data.get(position).get("IMEI");
            zujian.Che = convertView.findViewById(R.id.checkBox);
            zujian.Version = convertView.findViewById(R.id.Ver);
            zujian.state = convertView.findViewById(R.id.state);
            zujian.info = convertView.findViewById(R.id.info);
            zujian.progressBarrun = convertView.findViewById(R.id.progressBarrun);
            zujian.expiryDate = convertView.findViewById(R.id.expiryDate);
            zujian.llVolume = convertView.findViewById(R.id.ll_volume);
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
        // The image entry must be an Integer resource id; a missing entry fails when it is
        // unboxed.
        zujian.image.setBackgroundResource((Integer) data.get(position).get("image"));
        zujian.title.setText((String) data.get(position).get("title"));
        zujian.info.setText((String) data.get(position).get("info"));
        // Expiry is hidden for normal or unknown status. It is shown when expiryDate is anything
        // other than the literal text NULL, and hidden otherwise. For example, a row with another
        // status and expiryDate NULL hides the line.
        if ("正常".equals(data.get(position).get("status")) || "未知".equals(data.get(position).get("status"))) {
            zujian.expiryDate.setVisibility(View.GONE);
        } else if (!"NULL".equals(data.get(position).get("expiryDate"))) {
            zujian.expiryDate.setVisibility(View.VISIBLE);
            zujian.expiryDate.setText("服务到期时间: " + data.get(position).get("expiryDate"));
        } else {
            zujian.expiryDate.setVisibility(View.GONE);
        }
        if("1".equals(data.get(position).get("run"))){
            zujian.progressBarrun.setVisibility(View.VISIBLE);
        } else{
            zujian.progressBarrun.setVisibility(View.GONE);
        }
        String devstate = (String) data.get(position).get("state");
        zujian.state.setText((String) data.get(position).get("state"));
        // Offline, service-expired, stopped and unknown states are red, broadcasting is teal,
        // scheduled broadcast is yellow, and any other state is green.
        if ("离线".equals(devstate) || "服务到期".equals(devstate) || "停机".equals(devstate) || "未知".equals(devstate)) {
            zujian.state.setBackgroundColor(context.getResources().getColor(R.color.RED));
        } else if("正在广播".equals(devstate)){
            zujian.state.setBackgroundColor(context.getResources().getColor(R.color.teal_200));
        }else if("定时广播".equals(devstate)){
            zujian.state.setBackgroundColor(context.getResources().getColor(R.color.YELLOW));
        }else {
            zujian.state.setBackgroundColor(context.getResources().getColor(R.color.GREEN));
        }

        zujian.playid.setText((String) data.get(position).get("playid"));
        zujian.Volume.setText((String) data.get(position).get("Volume"));
        // The volume row appears only when both playid and Volume are non-empty; a missing key
        // counts as empty.
        if(!TextUtils.isEmpty((String) data.get(position).get("playid")) && !TextUtils.isEmpty((String) data.get(position).get("Volume"))){
            zujian.llVolume.setVisibility(View.VISIBLE);
        }else {
            zujian.llVolume.setVisibility(View.GONE);
        }
        zujian.Version.setText((String) data.get(position).get("Version"));
        return convertView;
    }
    private void showTip(String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
    /**
     * Holds the inflated row's child views and is stored as the view's tag, so the findViewById
     * lookups run once per inflated view.
     */
    public final class Zujian {
        public TextView playid;
        public TextView Volume;
        public TextView title;
        public TextView status;
        public ImageView image;
        public Button view;
        public TextView state;
        public TextView info;
        public TextView Version;
        String tag;
        public CheckBox Che ;
        public ProgressBar progressBarrun;
        public TextView expiryDate;
        public LinearLayout llVolume;
    }

    /**
     * Narrows the source list by title and publishes the result as the new shared data list.
     */
    class MyFilter extends Filter {

        //自定义过滤规则
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the Filter's worker thread. An empty query returns the source list itself;
            // otherwise it builds a new list of rows whose title contains the query,
            // case-sensitive. A row without a title throws here.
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
            // Runs on the UI thread; replacing the static data changes what every instance shows.
            // A zero count invalidates the list instead of notifying a change.
            data = (List<Map<String, Object>>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();

            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
