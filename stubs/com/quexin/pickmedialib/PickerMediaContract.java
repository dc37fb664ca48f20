// Stand-in for the private picker library com.quexin.pickmedialib: opens the system picker (ACTION_GET_CONTENT)
// for the kind asked and turns the returned Uri(s) into MediaModel with a readable file path.
package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickerMediaContract extends ActivityResultContract<PickerOptions, PickerResult> {

    private PickerOptions options = new PickerOptions();
    private Context context;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerOptions input) {
        this.context = context.getApplicationContext();
        this.options = input != null ? input : new PickerOptions();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(options.mimeType);
        if (options.maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    @Override
    public PickerResult parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new PickerResult(false, null, options.requestCode, options.type);
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) uris.add(uri);
            }
        }
        if (intent.getData() != null && !uris.contains(intent.getData())) {
            uris.add(intent.getData());
        }

        // Preselected items stay in front; the oldest are dropped when the new picks exceed maxCount
        ArrayList<MediaModel> list = new ArrayList<>(options.selected);
        int picked = 0;
        for (Uri uri : uris) {
            MediaModel model = toMediaModel(uri);
            if (model == null) continue;
            picked++;
            if (!containsPath(list, model.getPath())) list.add(model);
        }
        while (list.size() > options.maxCount) {
            list.remove(0);
        }
        return new PickerResult(picked > 0, picked > 0 ? list : null, options.requestCode, options.type);
    }

    private static boolean containsPath(List<MediaModel> list, String path) {
        for (MediaModel model : list) {
            if (path.equals(model.getPath())) return true;
        }
        return false;
    }

    @Nullable
    private MediaModel toMediaModel(Uri uri) {
        String path = null;
        String name = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String data = queryString(uri, MediaStore.MediaColumns.DATA);
            if (data != null && new File(data).canRead()) {
                path = data;
            }
            name = queryString(uri, OpenableColumns.DISPLAY_NAME);
            if (path == null) {
                path = copyToCache(uri, name != null ? name : uri.getLastPathSegment());
            }
        }
        if (path == null) return null;
        MediaModel model = new MediaModel();
        model.setPath(path);
        model.setName(name != null ? name : new File(path).getName());
        return model;
    }

    @Nullable
    private String queryString(Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
            }
        } catch (Exception ignored) {
            // the provider may not know the column
        }
        return null;
    }

    @Nullable
    private String copyToCache(Uri uri, String name) {
        File dir = new File(context.getCacheDir(), "picker");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, name == null || name.isEmpty() ? MediaFileUtils.createFileName() : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
