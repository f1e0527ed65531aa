// Stand-in for the image picker library's MultiImageSelectorActivity: lists the pictures on the
// device, ticks up to max_select_count of them and posts the chosen paths as "selectPhoto".
package multi.image.selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.bean.EventObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists only the .jpg, .jpeg and .png files directly in the public Pictures folder, sorted by
 * path, where the library queries the media store across all folders; select_count_mode is not
 * read, so selection is always multiple.
 */
public class MultiImageSelectorActivity extends Activity {
    private final ArrayList<String> mPaths = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private ListView mList;
    private File mDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mDir.mkdirs();
        File[] files = mDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                mPaths.add(files[i].getAbsolutePath());
            }
        }
        Collections.sort(mPaths);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("show_camera", true)) {
            Button camera = new Button(this);
            camera.setId(android.R.id.button2);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                }
            });
            root.addView(camera);
        }
        mList = new ListView(this);
        mList.setId(android.R.id.list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mPaths);
        mList.setAdapter(mAdapter);
        ArrayList<String> chosen = getIntent().getStringArrayListExtra("default_list");
        for (int i = 0; chosen != null && i < mPaths.size(); i++) {
            mList.setItemChecked(i, chosen.contains(mPaths.get(i)));
        }
        final int max = getIntent().getIntExtra("max_select_count", 9);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mList.getCheckedItemCount() > max) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<String>();
                for (int i = 0; i < mPaths.size(); i++) {
                    if (mList.isItemChecked(i)) {
                        result.add(mPaths.get(i));
                    }
                }
                Intent data = new Intent().putStringArrayListExtra("select_result", result);
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent", data);
                EventBus.getDefault().post(new EventObject("selectPhoto", bundle));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getParcelableExtra("data") == null) {
            return;
        }
        // Keeps only the small preview bitmap the camera returns in the data extra, where the
        // library has the camera write the full-size photo to a file it passes.
        File photo = new File(mDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        mAdapter.add(photo.getAbsolutePath());
        mList.setItemChecked(mPaths.size() - 1, true);
    }
}
