/*
 * Shows the account tab, reading the login state (uid, userName, pic) from the "config" shared
 * preferences. The header shows either the user's name or a login prompt, and either a
 * Glide-loaded remote avatar or a bundled default image. Each menu row re-reads uid when clicked:
 * a logged-in user gets ViewActivity with that row's page address and title, and anyone else gets
 * LoginActivity. Screens started with request code 1 refresh the header through onActivityResult
 * when they return RESULT_OK, so a login or profile change appears without recreating the
 * fragment.
 */
package com.fx5531.ffx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fx5531.login.LoginActivity;
import com.fx5531.login.UserSzActivity;
import com.fx5531.login.ViewActivity;

public class UserFragment extends Fragment {
    /**
     * Clickable menu rows. They are wired up in myListener, so onCreateView must look them all up
     * before calling it.
     */
    private LinearLayout usertop, usersc, usergwc, userclz, usermyship, useraddship, userpl, usersz;
    private TextView userNameView;
    private ImageView imageView;
    /**
     * Request code 1, used for the login, profile and settings screens. Only this code makes
     * onActivityResult refresh the header; the other menu pages are started with 2.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Cached copies of the preference values, with "" when a key is absent. An empty uid is
     * treated as not logged in, and the click handlers overwrite uid each time they run.
     */
    private String uid, userName, pic;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == FILECHOOSER_RESULTCODE) {
            //获取uid
            SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            // Same keys and the same display logic as onCreateView; both copies must change
            // together.
            uid = settings.getString("uid", "");
            userName = settings.getString("userName", "");
            pic = settings.getString("pic", "");
            // The login state is decided by uid, not userName, so a stored name without a uid
            // still shows the login prompt.
            if (!"".equals(uid)) {
                userNameView.setText(userName);
            } else {
                userNameView.setText("立即登录，体验更多");
            }
            if (!"".equals(pic)) {
                // The avatar address is the stored pic value plus a "_300" suffix; for example,
                // pic "abc" gives ".../top/abc_300".
                String urlPhoto = "http://images.site.example/top/" + pic + "_300";
                Glide.with(getActivity()).load(urlPhoto).into(imageView);
            } else {
                // The default image also replaces an avatar loaded earlier, for example once the
                // stored pic has been cleared.
                imageView.setImageResource(R.mipmap.timg);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.user_fragment, container, false);
        usertop = view.findViewById(R.id.user_top);
        usersc = view.findViewById(R.id.user_sc);
        usergwc = view.findViewById(R.id.user_gwc);
        userclz = view.findViewById(R.id.user_clz);
        usermyship = view.findViewById(R.id.user_myship);
        useraddship = view.findViewById(R.id.user_addship);
        userpl = view.findViewById(R.id.user_pl);
        usersz = view.findViewById(R.id.user_sz);


        userNameView = view.findViewById(R.id.userName);
        imageView = view.findViewById(R.id.user_img);
        //获取uid
        SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        uid = settings.getString("uid", "");
        userName = settings.getString("userName", "");
        pic = settings.getString("pic", "");
        if (!"".equals(uid)) {
            userNameView.setText(userName);
        } else {
            userNameView.setText("立即登录，体验更多");
        }
        if (!"".equals(pic)) {
            String urlPhoto = "http://images.site.example/top/" + pic + "_300";
            Glide.with(getActivity()).load(urlPhoto).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.timg);
        }

        // Must run after the findViewById calls above, since every listener dereferences those
        // fields.
        myListener();
        return view;
    }

    private void myListener() {
        //个人信息
        usertop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads uid fresh on each click rather than trusting the field, because a login
                // elsewhere may have changed it since the view was built.
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    // ViewActivity reads the page address from "curl" and the screen title from
                    // "ctitle"; the url parameter is a fixed encoded path.
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQmFzZS91c2VyQWRk");
                    bundle.putCharSequence("ctitle", "个人信息");
                    intent.putExtras(bundle);
                    // Started with code 1 so that edits to the profile refresh the name and avatar
                    // on return.
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // A successful login returns through onActivityResult with code 1 and fills in
                    // the header.
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //我关注的新闻
        usersc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQ29sbGVjdGlvbi9uZXdzTGlzdA==");
                    bundle.putCharSequence("ctitle", "我关注的新闻");
                    intent.putExtras(bundle);
                    // Code 2 means nothing is refreshed when this page closes.
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //我关注的公司
        usergwc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQ29sbGVjdGlvbi9jb21wYW55TGlzdA==");
                    bundle.putCharSequence("ctitle", "我关注的公司");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                //判断是否登录
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //收藏的船舶
        userclz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQ29sbGVjdGlvbi9zaGlwTGlzdA==");
                    bundle.putCharSequence("ctitle", "收藏的船舶");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                //判断是否登录
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //我的船队
        usermyship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQ29sbGVjdGlvbi9teVNoaXBMaXN0");
                    bundle.putCharSequence("ctitle", "我的船队");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                //判断是否登录
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //添加船舶
        useraddship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQ29sbGVjdGlvbi9teVNoaXBBZGQvMA==");
                    bundle.putCharSequence("ctitle", "添加船舶");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                //判断是否登录
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //评价记录
        userpl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                uid = settings.getString("uid", "");
                //判断是否登录
                if (!"".equals(uid)) {
                    Intent intent = new Intent(getActivity(), ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("curl", "http://site.example/main.html?url=L1VzZXIvQmFzZS9yZXBseQ==");
                    bundle.putCharSequence("ctitle", "评价记录");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                //判断是否登录
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }
            }
        });

        //设置
        usersz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings without a login check; its code 1 lets a RESULT_OK return, such
                // as after a logout, refresh the header.
                Intent intent = new Intent(getActivity(), UserSzActivity.class);
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            }
        });
    }
}
