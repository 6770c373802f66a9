/*
 * Shows one picture file at full screen width, titled from its path, with a row of actions of
 * which only delete does anything. onCreate takes the path from the "picUrl" extra and derives the
 * title. initView then wires the action views, and initData decodes the file on a worker thread
 * and posts the bitmap back to the UI thread. Delete asks for confirmation, then searches the
 * Onecam folder of external storage for a file with exactly that path, deletes it and closes the
 * screen.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;

import java.io.File;

public class OrignActivity extends BaseActivity implements View.OnClickListener {
    private TextView sharingTv,collectTv,shareTv,downloadTv,deleteTv;
    private ImageView iv;
    private Intent intent;
    private Bitmap bitmap;
    private String picUrl,fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgin_pic);

        intent = getIntent();
        picUrl = intent.getStringExtra("picUrl");
        // Keeps the 14 characters before the last dot plus the extension. For example,
        // "/sd/Onecam/ab12345678901234.jpg" becomes "12345678901234.jpg", which becomes the
        // toolbar title.
        fileName = picUrl.substring(picUrl.lastIndexOf(".") - 14);
        setStatusBar();
        setToolBar(0,fileName,1);

        initView();
        initData();
    }

    private void initView(){
        iv = findViewById(R.id.orign_iv);
        sharingTv = findViewById(R.id.orgin_sharing);
        collectTv = findViewById(R.id.orgin_collection);
        shareTv = findViewById(R.id.orgin_share);
        downloadTv = findViewById(R.id.orgin_download);
        deleteTv = findViewById(R.id.orgin_delete);
        sharingTv.setOnClickListener(this);
        collectTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        downloadTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);


    }

    private void initData(){
        // The width is set to the display width in pixels; the height stays as declared in the
        // layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iv.getLayoutParams();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        iv.setLayoutParams(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the main thread. The view is only touched inside
                // runOnUiThread. A null result from decodeFile leaves the image view empty.
                bitmap = BitmapFactory.decodeFile(picUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Sharing, collection, share and download only show the function-not-opened toast.
            case R.id.orgin_sharing:
                ToastUtils.getInstance().showToast(this,R.string.current_function_not_opened);
                break;
            case R.id.orgin_collection:
                ToastUtils.getInstance().showToast(this,R.string.current_function_not_opened);
                break;
            case R.id.orgin_share:
                ToastUtils.getInstance().showToast(this,R.string.current_function_not_opened);
                break;
            case R.id.orgin_download:
                ToastUtils.getInstance().showToast(this,R.string.current_function_not_opened);
                break;
            case R.id.orgin_delete:
                DialogUtils.getInstance().showDialog(this, getResources().getString(R.string.sure_to_delete_the_picture), new DialogUtils.DialogCallback() {
                    @Override
                    public void exectEvent() {
                        // Only the direct children of the Onecam directory are scanned. Matching
                        // is an exact string comparison of picUrl against File.getPath(), so a
                        // picture whose path is written differently is never deleted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String filePath = Environment.getExternalStorageDirectory().toString()+ File.separator + "Onecam";
                            File fileAll = new File(filePath);
                            if (fileAll.exists()){
                                File []files = fileAll.listFiles();
                                for (File file : files) {
                                    if (picUrl.equals(file.getPath())){
                                        file.delete();
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                });
                break;
        }
    }
}
