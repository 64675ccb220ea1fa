/*
 * Lists user accounts with an image and a title, and on a long press offers delete, edit and close
 * actions. Delete reads the row's credentials and target name and sends a request on a new thread.
 * It maps the reply's error code to a message and posts it to a handler on the adapter's thread.
 * The handler removes matching rows by target name on success, then shows the message as a toast.
 * Edit opens the manuman screen with the row's user name and title.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myapplication.http.Http;
import com.example.myapplication.ui.notifications.manuman;
import com.example.myapplication.utils.ConstantUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> data;
    private static int mypos;
    private MyAdapter2 myAdapter;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; this lets the worker thread below hand results back for list and toast changes.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                String mess;
                try {
                    JSONObject b = new JSONObject(msg.obj.toString());
                    mess = b.getString("mes");
                    if("删除成功".equals(mess))
                    {
                        String Tusername=b.getString("Tusername");
                        // Removing by Tusername rather than by position still finds the row if the
                        // list shifted while the request ran; every row with that name is removed.
                        data.removeIf(row -> Tusername.equals(row.get("Tusername")));
                        // Uses the saved self reference because this, inside the anonymous class,
                        // means the handler.
                        myAdapter.notifyDataSetChanged();
                    }
                    showTip(mess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public MyAdapter2(Context context, List<Map<String, Object>> data) {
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
     * Removes from the list without notifying; callers must refresh the view.
     */
    public void delItem(int position)
    {
        data.remove(position);
    }
    /**
     * Inflates listofuser only when no recycled view is given, and rebinds image and title each
     * time. The long-click listener is also replaced each time, so it captures the current
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Zujian zujian = null;
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.listofuser, null);
            zujian.image = convertView.findViewById(R.id.image);
            zujian.title = convertView.findViewById(R.id.title);
            zujian.Che = convertView.findViewById(R.id.checkBox);
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
        // The image entry must hold an Integer resource id.
        zujian.image.setBackgroundResource((Integer) data.get(position).get("image"));
        zujian.title.setText((String) data.get(position).get("title"));
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Three buttons: the neutral one deletes, the negative one edits, and the positive
                // one only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("管理员操作");
                dialog.setNeutralButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int i) {
                        // position is captured from getView, so the row read is whatever sits at
                        // that index when the button is tapped.
                        int pos=position;
                        final String password =(String) data.get(pos).get("password");
                        final String uername =(String) data.get(pos).get("myusername");
                        final String Tusername =(String) data.get(pos).get("Tusername");
                        // The request runs off the UI thread because Android rejects network calls
                        // on the main thread; only the handler touches the list and the views.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Http http2=new Http();
                                // accumulate on a fresh object acts like put. The request carries
                                // the password, the username, the target in Info, and Del set to
                                // 1.
                                JSONObject json2= new JSONObject();
                                try {
                                    json2.accumulate("password",password);
                                    json2.accumulate("username",uername);
                                    json2.accumulate("Info",Tusername);
                                    json2.accumulate("Del", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String response2 =http2.GetSingleCabCollect("http://" + ConstantUtils.host("203.0.113.10") + ":8090/BroadCast/Deusers",json2);
                                String mess="";
                                // A null response is treated as a network error.
                                if(response2==null)
                                {
                                    mess="网路错误";
                                }
                                else
                                {
                                    int error = -1;
                                    try {
                                        JSONObject b=new JSONObject(response2);
                                        error = b.getInt("error");
                                        // Codes 2 and 3 give their own messages; 0 and any other
                                        // code give the delete-success text, which the handler
                                        // treats as success.
                                        if(error==0)
                                        {
                                            mess="删除成功";
                                        }
                                        else if(error==2)
                                        {
                                            mess="缺少参数";
                                        }
                                        else if(error==3)
                                        {
                                            mess="意外错误";
                                        }
                                        else
                                        {
                                            mess="删除成功";
                                        }

                                    } catch (JSONException e) {
                                        // An unparseable reply or a missing error field gives a
                                        // JSON error message, so no row is removed.
                                        mess="JSON意外错误";
                                        e.printStackTrace();
                                    }
                                }
                                // The message sent to the handler repeats Tusername so the handler
                                // can find the rows to remove.
                                JSONObject ab = new JSONObject();
                                try {
                                    ab.accumulate("mes",mess);
                                    ab.accumulate("Tusername",Tusername);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // what 1 is the only value the handler acts on.
                                Message msg=new Message();
                                msg.what=1;
                                msg.obj=ab.toString();
                                handler.sendMessage(msg);

                            }
                        }).start();
                    }
                });
                // Edit passes myusername as dusername, and the row's title, not Tusername, as
                // nameee.
                dialog.setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int pos=position;
                        final String username =(String) data.get(pos).get("myusername");
                        final String Tusername =(String) data.get(pos).get("title");
                        Intent intent = new Intent(context, manuman.class);
                        intent.putExtra("dusername", username);
                        intent.putExtra("nameee", Tusername);
                        context.startActivity(intent);
                    }
                });
                dialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        return convertView;
    }
    private void showTip(String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    public final class Zujian {
        public TextView title;
        public TextView status;
        public ImageView image;
        public Button view;
        public TextView info;
        public CheckBox Che ;
    }
}
