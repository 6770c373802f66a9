/*
 * Shows the images in the Onecam folder on external storage as a two-column grid grouped by a
 * capture date read from each file name, and opens a tapped image in OrignActivity. getPicList
 * turns the folder listing into a flat list of PictureBean entries, adding blank-date and padding
 * entries so each date group starts on the left column, and onStart rebuilds that list each time
 * the fragment starts. The adapter reads that shared list to pick a date-header or plain cell per
 * position. A button, shown only when the folder has entries, runs a MediaScannerConnection scan
 * of the first listed file and opens the result in a system viewer.
 */
package com.dalvevel.tony.smarthouse.tabview;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.OrignActivity;
import com.dalvevel.tony.smarthouse.bean.PictureBean;
import com.dalvevel.tony.smarthouse.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment implements MediaScannerConnection.MediaScannerConnectionClient{

    private View view;
    private RecyclerView recyclerView;
    public String  allFiles [] ;
    private int tagPosition = 0;
    private NormalRecycleViewAdapter adapter;

    private int screenWidth;
    private Context mContext;
    private Animator mCurrentAnimator;
    private List<PictureBean> pictureBeanList;
    /**
     * currentDate, currentPicNum and dateFirst hold getPicList's grouping state between files: the
     * last date seen, how many entries the current date group has so far, and whether the group's
     * blank-date second entry is still due. getPicList resets all three first.
     */
    private String currentDate = "";
    private int currentPicNum = 0;
    private boolean dateFirst = true;
    /**
     * Held from startScan until onScanCompleted disconnects it and sets it back to null.
     */
    private MediaScannerConnection conn;
    /**
     * Full path of the first name that list() returned for Onecam, set in onCreateView and passed
     * to scanFile once the scanner connects.
     */
    private String SCAN_PATH;
    private static final String FILE_TYPE = "image/png";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The list is created on attach so that it exists before onCreateView builds the adapter
        // on it and onStart fills it.
        pictureBeanList = new ArrayList<PictureBean>();
    }

    /**
     * Rebuilds pictureBeanList from the files in listFiles() order, grouping consecutive files
     * with the same date. For example, three files of date A and then one of date B give A, blank,
     * A, padding, B: the padding entry keeps the count of date A even, so B starts at index 4, on
     * the left column of the two-column grid.
     */
    private void getPicList() {
        pictureBeanList.clear();
        currentDate = "";
        currentPicNum = 0;
        dateFirst = true;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "Onecam";
            File fileAll = new File(filePath);
            if (fileAll.exists()) {
                File[] files = fileAll.listFiles();

                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (checkIsImageFile(file.getPath())) {

                            // Only files whose name, 14 to 7 characters before the last dot,
                            // starts with "20" are listed; getFileDate relies on that span
                            // existing.
                            if(isCatchPicture(file.getPath())){
                                PictureBean bean = new PictureBean();
                                bean.setPicUrl(file.getPath());
                                bean.setTime(getFileDate(file.getPath()));
                                if(!TextUtils.isEmpty(currentDate) && currentDate.equals(getFileDate(file.getPath()))){
                                    // Only the second entry of a date group has its date cleared,
                                    // and getItemViewType gives an entry with no date the same
                                    // type as the one before it, so the group's first row is two
                                    // header cells and only the left one shows the date.
                                    if(dateFirst){
                                        bean.setTime("");
                                        dateFirst = false;
                                    }
                                    pictureBeanList.add(bean);
                                    currentPicNum++;
                                }else if(!TextUtils.isEmpty(currentDate) && !currentDate.equals(getFileDate(file.getPath()))){
                                    // Pad the previous date group to an even count with an empty entry
                                    if(currentPicNum % 2 != 0){
                                        PictureBean bean1 = new PictureBean();
                                        bean1.setTime("");
                                        bean1.setPicUrl("");
                                        pictureBeanList.add(bean1);
                                    }
                                    // Set to 1, not 0, because the first file of the new date is
                                    // added right below.
                                    currentPicNum = 1;
                                    dateFirst = true;
                                    pictureBeanList.add(bean);
                                }else if(TextUtils.isEmpty(currentDate)){
                                    // First image overall: nothing to compare with yet, so it
                                    // opens a group and keeps its date.
                                    pictureBeanList.add(bean);
                                    currentPicNum++;
                                }
                                currentDate = getFileDate(file.getPath());
                            }

                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the RecyclerView and adapter are built only
        // once while the button setup below runs on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pic, container, false);
            recyclerView = view.findViewById(R.id.pic_recycler);
            // Two columns: the padding in getPicList and the half-width thumbnail size in
            // onBindViewHolder both assume this span count.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            recyclerView.setAdapter(adapter = new NormalRecycleViewAdapter());
        }
        Button fileBtn = view.findViewById(R.id.system_file_btn);
            // The folder is created if it is missing, so an empty Onecam folder hides the button
            // instead of failing.
            File file = new File(Environment.getExternalStorageDirectory(), "Onecam");
            if(!file.exists()){
                file.mkdirs();
            }
            // The button is shown only when the folder has entries, and the scan target is the
            // first name that list() returns. list() is null when the folder can't be read.
            allFiles = file.list();
            if (allFiles != null && allFiles.length > 0){
                for(int i = 0; i < allFiles.length ; i++)
                    Log.d("all\u00a0file\u00a0path"+i, allFiles[i] + allFiles.length);
                SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/Onecam/" + allFiles[0];
                fileBtn.setVisibility(View.VISIBLE);
                fileBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startScan();
                    }
                });

            }
            else {
                fileBtn.setVisibility(View.GONE);
            }

        return view;
    }


    /**
     * Disconnects any earlier connection first, so only one scanner connection is held. connect()
     * returns before the scan runs; the work continues in onMediaScannerConnected and then
     * onScanCompleted.
     */
    private void startScan(){
        Log.d("Connected" , "success" + conn);
        if (conn != null){
            conn.disconnect();
        }
        conn = new MediaScannerConnection(mContext, this);
        conn.connect();

    }


    @Override
    public void onStart(){
        super.onStart();
        // Reloaded on every start, so images added while the fragment was stopped appear; the
        // adapter exists here because onCreateView runs before onStart.
        getPicList();
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onMediaScannerConnected(){
        // SCAN_PATH is scanned with the MIME type image/png, whatever the file's extension.
        conn.scanFile(SCAN_PATH, FILE_TYPE);
    }

    @Override
    public void onScanCompleted(String path, Uri uri){
        try{
            Log.d("onScanCompleted", uri + "success" + conn);
            System.out.println("URI\u00a0"+ uri);
            // A viewer is started only when the scan yields a content URI; a null URI opens
            // nothing.
            if (uri != null){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        }finally{
            // Runs even if starting the activity throws, and clearing conn stops the next
            // startScan from disconnecting it again.
            conn.disconnect();
            conn = null;
        }
    }


    public class NormalRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int NORMAL_ITEM = 0;
        private static final int GROUP_ITEM = 1;

        @Override
        public NormalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // GroupItemHolder extends NormalHolder, so both fit the declared return type; any
            // other view type would give null.
            return
                    viewType == NORMAL_ITEM? new NormalHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic,null)) :
                            (viewType == GROUP_ITEM ? new GroupItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_pic,null)) : null );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PictureBean pictureBean = pictureBeanList.get(position);
            if (pictureBean != null) {

                // Both cell types get the same 4:3 thumbnail: with a screen 1080 pixels wide, the
                // width is (1080 - 5) / 2 = 537 and the height is 1075 * 3 / 8 = 403. A padding
                // entry has an empty path, so no bitmap is decoded and its cell stays blank.
                if (holder instanceof GroupItemHolder){
                    ((GroupItemHolder) holder).group_item_time.setText(pictureBean.getTime());
                    ((GroupItemHolder) holder).imageView.setImageBitmap(getImageThumbnail(pictureBean.getPicUrl(), (screenWidth - 5) / 2 , (screenWidth - 5) * 3 / 8));
                } else if (holder instanceof NormalHolder) {
                    ((NormalHolder) holder).imageView.setImageBitmap(getImageThumbnail(pictureBean.getPicUrl(), (screenWidth - 5) / 2 , (screenWidth - 5) * 3 / 8));
                }

            }
        }

        @Override
        public int getItemCount() {
            return pictureBeanList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always a header, since the list always starts a new date group there.
            if(position == 0){
                return GROUP_ITEM;
            }else {
                String currentDate = pictureBeanList.get(position).getTime();
                boolean result = false;
                // An entry with no date copies the type of the entry before it by recursion: the
                // blank second entry of a group becomes a header, and a padding entry takes
                // whatever the cell before it had.
                if(TextUtils.isEmpty(pictureBeanList.get(position).getTime())){
                    if (getItemViewType(position - 1) == NORMAL_ITEM) {
                        return NORMAL_ITEM;
                    } else {
                        return GROUP_ITEM;
                    }
                }
                if (position - 1 >= 0) {
                    if (!TextUtils.isEmpty(pictureBeanList.get(position - 1).getTime())) {
                        if(pictureBeanList.get(position - 1).getTime().equals(currentDate)){
                            result = false;
                        }else {
                            result = true;
                        }
                    } else {
                        // When the entry before has no date, the comparison skips back to the one
                        // before that; for A, blank, A the third entry matches position 0, so it
                        // is a plain cell.
                        if((position-2) >= 0){
                            if ( pictureBeanList.get(position - 2).getTime().equals(currentDate)) {
                                result = false;
                            } else {
                                result = true;
                            }
                        }

                    }
                }

                // A header only where the date differs from the nearest earlier dated entry.
                return result ? GROUP_ITEM : NORMAL_ITEM;
            }

        }

        /**
         * Tapping any cell, header or plain, opens the full image, and a long press shows a toast.
         */
        public class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener{
            ImageView imageView;
            ImageView expandedView;

            NormalHolder(View view){
                super(view);
                imageView = view.findViewById(R.id.iv);

                expandedView = view.findViewById(R.id.expanded_image);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrignActivity.class);
                // The adapter position indexes straight into pictureBeanList, since the adapter
                // shows that list one entry per position.
                int position = getPosition();
                String picUrl = pictureBeanList.get(position).getPicUrl();
                intent.putExtra("picUrl", picUrl);
                startActivity(intent);

            }

            @Override
            public boolean onLongClick(View v) {
                ToastUtils.getInstance().showToast(getActivity(),R.string.share);
                // Returning true consumes the long press, so onClick does not also fire.
                return true;

            }
        }

        /**
         * Same click and image handling as a plain cell, plus the date label.
         */
        public class GroupItemHolder extends NormalHolder {
            public TextView group_item_time;
            GroupItemHolder(View view){
                super(view);
                group_item_time = view.findViewById(R.id.item_date);
            }
        }
    }



    /**
     * Takes the eight characters that end six characters before the last dot as yyyyMMdd: for a
     * name ending in 20180512134501.jpg it gives 2018, 05 and 12, each followed by the year, month
     * and day strings. The result is both the group key and the header text.
     */
    private String getFileDate(String fileName){
        String subName = fileName.substring(fileName.lastIndexOf(".") - 14, fileName.lastIndexOf(".") - 6);
        return subName.substring(0,4)+getResources().getString(R.string.year)+subName.substring(4,6)+getResources().getString(R.string.month)+subName.substring(6,8)+getResources().getString(R.string.day);
    }

    private boolean isCatchPicture(String fileName){
        try {
            // A name too short for this span throws, and the catch turns that into false, so such
            // files are skipped.
            String isCatchStr = fileName.substring(fileName.lastIndexOf(".") - 14, fileName.lastIndexOf(".") - 6).substring(0, 2);
            return "20".equals(isCatchStr);
        }catch (Exception e){
            return false;
        }
    }

    private boolean checkIsImageFile(String fileName) {
        int idx = fileName.lastIndexOf(".");
        // Compared in lower case, so .JPG matches too. With no dot, idx is -1 and the whole name
        // is compared.
        String extension = fileName.substring(idx + 1, fileName.length()).toLowerCase();
        if (extension.equals("jpg") || extension.equals("png") || extension.equals("bmp")) {
            return true;
        } else {
            return false;
        }
    }


    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public GridSpacingItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each time a header cell gets its offsets, its adapter position is stored in the
            // fragment's tagPosition, and the check below compares later positions with it.
            if(parent.getChildViewHolder(view) instanceof NormalRecycleViewAdapter.GroupItemHolder){
                tagPosition = parent.getChildAdapterPosition(view);
            }
            if(parent.getChildAdapterPosition(view) % 2 != 0 && tagPosition + 1 == parent.getChildAdapterPosition(view) && parent.getChildViewHolder(view) instanceof NormalRecycleViewAdapter.NormalHolder){
            }

        }
    }


    private void zoomImageFromThumb(final View thumbView, int imageResId) {
        // If there's an animation in progress, cancel it.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

    }



    /**
     * Decodes in two passes, first reading only the image bounds and then decoding with a sample
     * size, so the full-size image is never loaded. ARGB_4444 uses half the memory per pixel of
     * ARGB_8888.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        options.inDither = false;
        bitmap = BitmapFactory.decodeFile(imagePath,options);
        options.inJustDecodeBounds = false;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        int h = options.outHeight;
        int w = options.outWidth;
        // 计算缩放比例
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        // Taking the smaller ratio keeps the decoded image at least as large as the target on both
        // sides. A 4000 by 2000 image for 537 by 403 gives ratios 7 and 4, so it is decoded at
        // about 1000 by 500.
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // An image smaller than the target, or a failed bounds read, gives a ratio of 0 or less,
        // which is raised to 1 so the image is decoded at full size.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
        bitmap = BitmapFactory.decodeFile(imagePath,options);
        if(bitmap != null){
            // extractThumbnail center-crops and scales to exactly width by height, and
            // OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,width,height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
