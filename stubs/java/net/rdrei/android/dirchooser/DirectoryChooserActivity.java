/*
 * A small stand-in for the outside directory-chooser library's DirectoryChooserActivity, written
 * for this project from its callers: lists the folders under external storage, a tap opens a
 * folder, a button creates the folder named by the "directory_name" extra, another returns the
 * current folder with result code 1 and its absolute path in the "selected_dir" extra.
 */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryChooserActivity extends Activity {
	private File mDir;
	private final List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private TextView mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPath = new TextView(this);
		root.addView(mPath);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mNames.get(position);
				open(name.equals("..") ? mDir.getParentFile() : new File(mDir, name));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		final String newName = getIntent().getStringExtra("directory_name");
		if (newName != null) {
			Button create = new Button(this);
			create.setText("新建文件夹 " + newName);
			// The folder is made at once on a tap, whereas the library first asks for confirmation
			// in a dialog.
			create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File dir = new File(mDir, newName);
					if (dir.isDirectory() || dir.mkdirs()) {
						open(dir);
					}
				}
			});
			root.addView(create);
		}
		Button choose = new Button(this);
		choose.setText("选择此文件夹");
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1, new Intent().putExtra("selected_dir", mDir.getAbsolutePath()));
				finish();
			}
		});
		root.addView(choose);
		setContentView(root);
		open(Environment.getExternalStorageDirectory());
	}

	// 进入文件夹：显示路径，列出子文件夹（不在存储根目录时加".."返回上一级）
	private void open(File dir) {
		mDir = dir;
		mPath.setText(dir.getAbsolutePath());
		mNames.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					mNames.add(f.getName());
				}
			}
		}
		Collections.sort(mNames);
		if (!dir.equals(Environment.getExternalStorageDirectory())) {
			mNames.add(0, "..");
		}
		mAdapter.notifyDataSetChanged();
	}
}
