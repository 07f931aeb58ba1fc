/*
 * Lets the user pick images from MediaStore, either several up to a count (TYPE_SELECT) or a
 * single one to crop square (TYPE_CUT). The grid comes from a loader filtered by currentDirId. The
 * album list is only queried once the album button is pressed, and choosing an album changes
 * currentDirId and restarts the grid loader. Grid position 0 opens the camera. checkedPhotoList is
 * handed to PhotoGridAdapter, and its contents are returned under RESULT_LIST; cropping returns a
 * path under RESULT_PHOTO. photoTakeFile is saved in the instance state, so the camera result can
 * still be found after the activity is recreated.
 */
package com.aldelin.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.aldelin.mobilelibrary.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoGridActivity extends FragmentActivity implements View.OnClickListener {

    //requestCode
    public static final int REQUEST_VIEW_CODE = 20001;
    public static final int REQUEST_TAKE_PHOTO = 20003;

    /**
     * Reuses the crop library's request code, so the crop started by Crop.start comes back to the
     * REQUEST_CUT_CODE branch of onActivityResult.
     */
    public static final int REQUEST_CUT_CODE = Crop.REQUEST_CROP;

    //resultKey
    public static final String RESULT_PHOTO = "photo";
    /**
     * Select mode returns checkedPhotoList under RESULT_LIST; cut mode returns an absolute path
     * string under RESULT_PHOTO.
     */
    public static final String RESULT_LIST = "photo_list";

    //pick_type
    public static final int TYPE_SELECT = 0;
    public static final int TYPE_CUT = 1;

    private GridView photoGridView;
    private TextView photoDirButton;
    private TextView pickFinishButton;
    private TextView previewButton;
    private ListView photoDirListView;

    private PhotoDirAdapter photoDirAdapter;
    private PhotoGridAdapter photoGridAdapter;

    private List<PhotoDir> photoDirList;
    private List<Photo> photoList;
    //已选择照片集合
    private ArrayList<Photo> checkedPhotoList = new ArrayList<Photo>();

    /**
     * onCreate overwrites this from the "count" extra, defaulting to 1.
     */
    private int maxCount = 3;
    private int pickType = TYPE_SELECT;

    /**
     * Path of the first existing file seen by the album query; used as the cover of the "all
     * images" entry.
     */
    private String firstPhotoPath;
    /**
     * Bucket id as a string; null means the grid shows images from every album.
     */
    private String currentDirId;

    /**
     * Root for crop output files and for camera files when external storage isn't mounted.
     */
    File CACHE_DIR = Environment.getExternalStorageDirectory();

    String CROP_PHOTO_BASE_NAME = "crop_photo_temp_";
    /**
     * Static, so all instances share one rotation through the crop file names 1 to 9.
     */
    static int CROP_PHOTO_INDEX = 1;
    //拍照保存文件
    private File photoTakeFile = null;

    /**
     * 启动图片选择
     * @param activity Activity
     * @param requestCode 请求码
     * @param pickCount 选择照片数量
     */
    public static void launchForPick(Activity activity, int requestCode,int pickCount) {
        Intent in = new Intent(activity, PhotoGridActivity.class);
        in.putExtra("type", TYPE_SELECT);
        in.putExtra("count", pickCount);
        activity.startActivityForResult(in, requestCode);
    }

    /**
     * 启动图片剪切
     * @param activity  Activity
     * @param requestCode 请求码
     */
    public static void launchForCut(Activity activity, int requestCode) {
        // No count is passed, so maxCount falls back to 1 in onCreate.
        Intent in = new Intent(activity, PhotoGridActivity.class);
        in.putExtra("type", TYPE_CUT);
        activity.startActivityForResult(in, requestCode);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path, so a result that arrives after recreation reads the
        // same file.
        if (savedInstanceState != null && savedInstanceState.getString("photo_take_file") != null) {
            photoTakeFile = new File(savedInstanceState.getString("photo_take_file"));
        }

        pickType = getIntent().getIntExtra("type", TYPE_SELECT);
        maxCount = getIntent().getIntExtra("count", 1);
        setContentView(R.layout.activity_photo_grid);

        photoDirListView = (ListView) findViewById(R.id.photo_dir_list);
        photoGridView = (GridView) findViewById(R.id.photo_grid);
        photoDirButton = (TextView) findViewById(R.id.photo_dir_button);
        pickFinishButton = (TextView) findViewById(R.id.finish_button);
        previewButton = (TextView) findViewById(R.id.preview_button);

        photoGridView.setOnItemClickListener(photoItemListener);
        photoDirListView.setOnItemClickListener(photoDirListener);
        photoDirButton.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);

        // In cut mode the finish and preview buttons get no listener, and updatePickedPhotoInfo
        // leaves them alone.
        if (pickType==TYPE_SELECT){
            pickFinishButton.setOnClickListener(this);
            previewButton.setOnClickListener(this);
        }else{
            //裁剪模式下，不显示完成 和预览按钮
            pickFinishButton.setVisibility(View.INVISIBLE);
            previewButton.setVisibility(View.INVISIBLE);
        }
        // Only the grid loads at start; the album list waits for the album button.
        loadPhotoList();
    }

    LoaderManager.LoaderCallbacks<Cursor> photoDirCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // onLoadFinished reads only the bucket id, data path and display name from this cursor,
        // and counts the album's images from the directory on disk.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // 通过在 selection 中注入 GROUP BY 按相册分组查询
            return new CursorLoader(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"count(1) length", "bucket_id", "bucket_display_name", MediaStore.Images.Media.DATA},
                    "1=1) GROUP BY " + MediaStore.Images.Media.BUCKET_ID + " -- (",
                    null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            photoDirList = new ArrayList<>();
            if(cursor!=null&&!cursor.isClosed()&&cursor.getCount()>0){
                // Moves to before the first row, so the loop reads from the start even when the
                // cursor was used before.
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()){
                    int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Only set once per activity, by the first row in cursor order whose file
                    // exists.
                    if(new File(fileName).exists() && firstPhotoPath == null){
                        firstPhotoPath = fileName;
                    }
                    // Example: "/sdcard/DCIM/a.jpg" gives dirPath "/sdcard/DCIM". With no slash
                    // after position 0, dirPath stays the file path, fails the directory check,
                    // and the album is dropped.
                    int lastPathIndex=fileName.lastIndexOf('/');
                    String dirPath = fileName;
                    if(lastPathIndex>0){
                        dirPath = fileName.substring(0, lastPathIndex);
                    }
                    int fileLength=0;
                    File file =new File(dirPath);
                    // The count is taken from files on disk and matched by lowercase extension
                    // only, so ".JPG" files are not counted; albums with no match are left out.
                    if(file.exists()&&file.isDirectory()&&file.listFiles()!=null){
                        File[] files = file.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".png")||filename.endsWith(".gif");
                            }
                        });
                        for (File f:files){
                            if (f.exists()&&f.isFile()){
                                fileLength++;
                            }
                        }
                    }
                    if (fileLength>0){
                        PhotoDir photoDir = new PhotoDir();
                        // Kept as a string so it can be compared with currentDirId and used in the
                        // grid's BUCKET_ID selection.
                        photoDir.id = bucketId + "";
                        photoDir.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        photoDir.text = dirPath;
                        photoDir.imgPath = fileName;
                        photoDir.length = fileLength;
                        photoDirList.add(photoDir);
                    }
                }
            }
            // The cursor belongs to the loader, which closes it; it may be delivered again.
            updatePhotoDirView();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Id of the photo grid loader; restartLoader replaces the old query on every album switch.
     */
    int photoListLoaderId = 1;

    LoaderManager.LoaderCallbacks<Cursor> photoListCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Example: currentDirId "42" gives the selection "bucket_id=42"; null selects every image.
        // Rows come newest first.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA},
                    currentDirId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=" + currentDirId,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            photoList = new ArrayList<>();
            if(cursor!=null&&!cursor.isClosed()&&cursor.getCount()>0){
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()){
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows with a null path or a missing file are skipped.
                    if (imagePath!=null && new File(imagePath).exists()){
                        Photo np = new Photo ();
                        np.imgPath = imagePath;
                        photoList.add(np);
                    }
                }
            }
            updatePhotoGridView();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void loadPhotoDir() {
        // The loader is only created the first time; afterwards the cached list is shown again. On
        // each load, updatePhotoDirView also opens the panel.
        if (photoDirList == null) {
            getSupportLoaderManager().initLoader(0, null, photoDirCallback);
        }else{
           updatePhotoDirView();
        }
    }

    private void loadPhotoList() {
        getSupportLoaderManager().restartLoader(photoListLoaderId, null, photoListCallback);
    }

    private void updatePhotoDirView(){
        showPhotoDir();
        // The adapter is created only once, with the album list and cover known at that point.
        if (photoDirAdapter==null){
            photoDirAdapter = new PhotoDirAdapter(this, photoDirList,firstPhotoPath);
            photoDirListView.setAdapter(photoDirAdapter);
        }
    }

    private void updatePhotoGridView(){
        // The first load creates the adapter with the shared checkedPhotoList and maxCount; later
        // loads, after an album switch, only replace its list.
        if (photoGridAdapter==null){
            photoGridAdapter = new PhotoGridAdapter(this, photoList, checkedPhotoList,maxCount);
            photoGridView.setAdapter(photoGridAdapter);
        }else{
            photoGridAdapter.setList(photoList);
        }
    }

    public int getPickType() {
        return pickType;
    }

    public void updatePickedPhotoInfo() {
        if (pickType==TYPE_SELECT){
            // Example: 2 checked of 3 shows "完成(2/3)" and "预览2"; with none checked the preview
            // text is just "预览".
            pickFinishButton.setText(String.format("完成(%d/%d)", checkedPhotoList.size(), maxCount));
            previewButton.setText("预览" + (checkedPhotoList.size()==0 ? "":checkedPhotoList.size()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the picker stays open.
        if (resultCode==RESULT_OK) {
            if(requestCode==REQUEST_VIEW_CODE){
                //预览编辑成功
            }else if(requestCode == REQUEST_CUT_CODE){
                // With a path given, the activity finishes even when the file is missing, but a
                // result is only set for an existing file.
                String cropImagePath = data.getStringExtra("dest");
                if(cropImagePath!=null){
                    File file = new File(cropImagePath);
                    if(file.exists()&&file.isFile()){
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_PHOTO, file.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }else if(requestCode == REQUEST_TAKE_PHOTO){
                File file = getCameraPhotoTakeFile();
                // Cleared after reading, so the next camera launch gets a new timestamped file.
                photoTakeFile = null;
                if(file.exists()&&file.isFile()){
                    // Has the media scanner index the new photo, so it shows up in later
                    // MediaStore queries.
                    refreshMedia(file.getAbsolutePath());
                    Photo np = new Photo ();
                    np.imgPath = file.getAbsolutePath();
                    // In select mode, a taken photo is added and returned at once; in cut mode it
                    // goes straight to cropping.
                    if (pickType==TYPE_SELECT){
                        checkedPhotoList.add(np);
                        onFinishPick();
                    }else{
                        toPhotoCropActivity(np);
                    }
                }else{
                    Toast.makeText(PhotoGridActivity.this,"图片缓存失败,请重新拍摄",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoTakeFile != null) {
            outState.putString("photo_take_file", photoTakeFile.getAbsolutePath());
        }
    }

    private void refreshMedia(String filePath) {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
    }

    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoSavePath = getCameraPhotoTakeFile();
        // An old file at the same path is deleted, or missing parent folders are created, before
        // the camera writes there.
        if(photoSavePath.exists() && photoSavePath.isFile()){
            photoSavePath.delete();
        }else if(!photoSavePath.getParentFile().exists()){
            photoSavePath.getParentFile().mkdirs();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a content URI from the FileProvider with authority packageName +
            // ".provider" is used; getUriForFile throws if no such provider covers the file.
            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Nothing happens when no app handles the capture intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    private void toPreviewActivity(Photo notCheckPhoto) {
        // The tapped photo comes first, then the checked ones, and the preview opens at index 0:
        // tapping p with c1 and c2 checked gives [p, c1, c2].
        ArrayList<String> list = new ArrayList<String>(1);
        if (notCheckPhoto!=null){
            list.add(notCheckPhoto.imgPath);
        }
        for (Photo p : checkedPhotoList) {
            list.add(p.imgPath);
        }
        if (list.size() > 0) {
            PhotoPreviewActivity.launch(this,list,0);
        } else {
            toastPickPhoto();
        }
    }

    private void toPhotoCropActivity(Photo np) {
        // A leftover file of the same name is deleted, so the crop writes to a fresh target.
        File file = getPhotoCropFile();
        if(file.isFile()&&file.exists()){
            file.delete();
        }
        Crop.of(np.imgPath, file.getAbsolutePath()).asSquare().start(this);
    }

    private File getCameraPhotoTakeFile(){
        // The name is created once, as a timestamp to the second plus ".jpg", and the same file is
        // returned until onActivityResult clears it.
        if(photoTakeFile==null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                photoTakeFile = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/DCIM/Camera/"
                        + sdf.format(new Date()) + ".jpg");
            } else {
                photoTakeFile = new File(CACHE_DIR
                        + "/"
                        + sdf.format(new Date()) + ".jpg");
            }
        }
       return photoTakeFile;
    }

    private File getPhotoCropFile(){
        // Example: index 9 returns crop_photo_temp_9.jpg and the next call uses 1.
        File cropFile = new File(CACHE_DIR, CROP_PHOTO_BASE_NAME+CROP_PHOTO_INDEX+".jpg");
        if(!cropFile.getParentFile().exists()){
            cropFile.getParentFile().mkdirs();
        }
        CROP_PHOTO_INDEX++;
        if (CROP_PHOTO_INDEX > 9) {
            CROP_PHOTO_INDEX = 1;
        }
        return cropFile;
    }

    private void showPhotoDir(){
        photoDirListView.setVisibility(View.VISIBLE);
        photoDirListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void hidePhotoDirListView(){
        photoDirListView.setVisibility(View.INVISIBLE);
        photoDirListView.
                startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    private void onFinishPick(){
        // Does nothing with an empty selection, so the activity stays open.
        if (checkedPhotoList.size() != 0){
            Intent in = new Intent();
            in.putExtra(RESULT_LIST,checkedPhotoList);
            setResult(RESULT_OK, in);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album panel before it leaves the activity.
        if(photoDirListView.getVisibility()==View.VISIBLE){
            hidePhotoDirListView();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == photoDirButton.getId()){
            if (photoDirListView.getVisibility()==View.VISIBLE){
                hidePhotoDirListView();
            }else{
                loadPhotoDir();
            }
        }else if (v.getId() == pickFinishButton.getId()){
            if (checkedPhotoList.size() > 0){
                onFinishPick();
            }else{
                toastPickPhoto();
            }
        }else if (v.getId() == previewButton.getId()){
            if (checkedPhotoList.size() > 0) {
                toPreviewActivity(null);
            } else {
                toastPickPhoto();
            }
        }else if (v.getId() == R.id.left_btn){
            onBackPressed();
        }
    }

    private AdapterView.OnItemClickListener photoDirListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoDir pDir = photoDirAdapter.getItem(position);
            // Reloads only when the chosen id differs from the current one, with null handled on
            // both sides. Current null and chosen "42" reloads; current "42" and the "all images"
            // entry (null id) reloads every image; null and null only hides the panel.
            if ((currentDirId!=null && !currentDirId.equals(pDir.id)) || (pDir.id!=null && !pDir.id.equals(currentDirId))){
                currentDirId = pDir.id;
                loadPhotoList();
                hidePhotoDirListView();
                photoDirButton.setText(pDir.name);
            }else{
                hidePhotoDirListView();
            }
        }
    };

    private AdapterView.OnItemClickListener photoItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the camera cell, blocked once the selection is full: with maxCount 3
            // and 3 checked, the toast is shown instead.
            if(position==0){
                //照相
                if (checkedPhotoList.size() < maxCount) {
                    callCamera();
                } else {
                    toastPickFull();
                }
            }else{
                Photo p = photoGridAdapter.getItem(position);
                // In select mode a tap opens the preview; in cut mode it opens the crop directly.
                if (pickType==TYPE_SELECT){
                    toPreviewActivity(p);
                }else{
                    toPhotoCropActivity(p);
                }
            }
        }
    };

    private void toastPickPhoto(){
        Toast.makeText(this, "请选择照片", Toast.LENGTH_LONG).show();
    }

    public void toastPickFull(){
        Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_LONG).show();
    }
}
