/*
 * Builds the home screen: an image carousel, a two-page carousel of shortcut icons, and a line
 * showing the stored user name. onCreateView inflates both shortcut pages once, looks up their
 * icons and reads the UserInfo preferences. onActivityCreated then attaches click listeners to
 * those icons, so it depends on the fields onCreateView filled. Four first-page icons open
 * devilish with a string page extra, two others open dingshi and switc, and the three second-page
 * icons only show a toast.
 */
package com.example.myapplication.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.myapplication.BannerBean;
import com.example.myapplication.R;
import com.example.myapplication.Tool.MyUtils;
import com.example.myapplication.devilish;
import com.example.myapplication.view.dingshi;
import com.example.myapplication.view.switc;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;
import com.stx.xhb.androidx.XBanner;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeViewModel HomeViewModel;
   /**
    * The icon fields come from the two inflated shortcut pages, not from rootView: imageview10 to
    * imageview12 from the second page, the rest and music from the first.
    */
   public View imageView1;
    public View imageView9;
    private View imageView5;
    private View imageView2;
    private TextView textView1;
    private View imageView4;
    public View imageview10;
    public View imageview11;
    public View imageview12;
    private View music;
    /**
     * Filled once in onCreateView from the private UserInfo preferences, so later changes show
     * only after the view is recreated.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String myusername;
    private String pwd;
    private String  Info;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        HomeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        // In the first carousel each model wraps a drawable resource id, which loadBanner unwraps
        // and sets on the page's ImageView.
        XBanner xbanner=rootView. findViewById(R.id.xbanner);
        List<BannerBean> imgesUrl = new ArrayList<>();
        imgesUrl.add(new BannerBean(R.mipmap.bg_home_one));
        imgesUrl.add(new BannerBean(R.mipmap.bg_home_two));

        xbanner.setBannerData(imgesUrl);
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = (ImageView) view;
                // The cast assumes getXBannerUrl yields the integer resource id passed to the
                // BannerBean constructor above.
                Drawable drawable = getResources().getDrawable((Integer) ((BannerBean) model).getXBannerUrl());
                imageView.setImageDrawable(drawable
                );
            }
        });
        XBanner xbannerpoint = rootView.findViewById(R.id.xbanner_point);
        List<BannerBean> models = new ArrayList<>();
        models.add(new BannerBean(R.layout.home_pointer_item_one));
        models.add(new BannerBean(R.layout.home_pointer_item_two));

        // Every page uses the home_pointer_item layout; the adapter ignores the models, which only
        // set the page count, and picks content by position.
        xbannerpoint.setBannerData(R.layout.home_pointer_item, models);
        // Inflated once with no parent, so the icon fields can be bound before the carousel builds
        // its pages; loadBanner reuses these same instances.
        View itemView1 = LayoutInflater.from(getActivity()).inflate(R.layout.home_pointer_item_one, null);
         View  itemView2= LayoutInflater.from(getActivity()).inflate(R.layout.home_pointer_item_two, null);
         xbannerpoint.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    LinearLayout adItemRootView= view.findViewById(R.id.ll_parent);
                    View item = position == 0 ? itemView1 : itemView2;
                    // A View can have only one parent and addView throws if it already has one, so
                    // a rebuilt page first detaches the shared instance from its old container.
                    if (item.getParent() != null) {
                        ((ViewGroup) item.getParent()).removeView(item);
                    }

                    // Position 0 gets the first page and 1 the second; any other position only
                    // detaches itemView2.
                    if (position==0) {
                        adItemRootView.addView(itemView1);
                    } else if(position==1){
                        adItemRootView.addView(itemView2);
                    }
                }
            });

        // These ids repeat in both page layouts, so the lookup must target itemView2 to reach the
        // second page's icons.
        imageview10=itemView2.findViewById(R.id.imageView28);
        imageview11=itemView2.findViewById(R.id.imageView);
        imageview12=itemView2.findViewById(R.id.imageView5);
        // The three second-page icons behave alike: a toast drawn with the toast_error_1 layout
        // through Toaster, with no navigation.
        imageview10.setOnClickListener(v->{
            ToastParams params = new ToastParams();
            params.text="开发中......";
            params.style=new CustomToastStyle(R.layout.toast_error_1);

            Toaster.show(params);
        });
        imageview11.setOnClickListener(v->{
            ToastParams params = new ToastParams();
            params.text="开发中......";
            params.style=new CustomToastStyle(R.layout.toast_error_1);

            Toaster.show(params);
        });
        imageview12.setOnClickListener(v->{
            ToastParams params = new ToastParams();
            params.text="开发中......";
            params.style=new CustomToastStyle(R.layout.toast_error_1);

            Toaster.show(params);
        });
         textView1 =rootView.findViewById(R.id.textView1);
         imageView1=itemView1.findViewById(R.id.imageView28);
        imageView5=itemView1.findViewById(R.id.imageView5);
        imageView2=itemView1.findViewById(R.id.imageView);
        imageView9=itemView1.findViewById(R.id.imageView9);
        imageView4=itemView1.findViewById(R.id.imageView6);
        music=itemView1.findViewById(R.id.imageView8);
        pref = getActivity().getSharedPreferences("UserInfo",getActivity().MODE_PRIVATE);
        editor = pref.edit();
        myusername = pref.getString("editUserName",null);
        pwd = pref.getString("password",null);
        Info = pref.getString("Info",null);
        String Otherness= pref.getString("Otherness",null);
        // An Info of "1" shows the name alone; any other value, including a missing one, appends
        // Otherness, e.g. name user1 and Otherness B give "user1 B", and a missing Otherness gives
        // "user1 null".
        if ("1".equals(Info)){
            textView1.setText(myusername);
        }else  textView1.setText(myusername + " "+Otherness);

        return rootView;
    }

    /**
     * The lifecycle calls this after onCreateView, which is why every icon field used here is
     * already bound rather than null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch happens only when MyUtils.isInvalidClick(view, 300) returns false;
                // imageView9 and imageView2 use the same gate, while imageView4, music and
                // imageView1 launch on every click.
                if (!MyUtils.isInvalidClick(view, 300)){
                    Intent intent=new Intent(getActivity(), devilish.class);
                    // page is put as a String, so the receiving activity must read it with
                    // getStringExtra; getIntExtra would return its default.
                    intent.putExtra("page","3");
                    startActivity(intent);
                }
            }
        });

        imageView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! MyUtils.isInvalidClick(view,300)){

                    Intent intent=new Intent(getActivity(), dingshi.class);
                    startActivity(intent);
                }
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), switc.class);
                    startActivity(intent);


            }
        });
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), devilish.class);
                    intent.putExtra("page","5");
                    startActivity(intent);


            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent=new Intent(getActivity(), devilish.class);
                    intent.putExtra("page","1");
                    startActivity(intent);


            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! MyUtils.isInvalidClick(view,300)) {
                    Intent intent = new Intent(getActivity(), devilish.class);
                    intent.putExtra("page", "2");
                    startActivity(intent);


                }
            }
        });


    }

    }
