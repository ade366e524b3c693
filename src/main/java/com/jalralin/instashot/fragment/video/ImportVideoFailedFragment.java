/*
 * A dialog fragment telling the user a video import failed. When the view is first created it logs
 * that the dialog was shown. The yes button dismisses it and logs the confirmation.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.welrolin.screenrecorder.R;

import unnamed.FragmentBase;
import unnamed.ImportEvents;

public class ImportVideoFailedFragment extends FragmentBase {
    @BindView(R.id.btn_yes)
    Button mBtnYes;

    @BindView(R.id.import_failed_title)
    TextView mImportFailedTitle;

    @BindView(R.id.import_failed_content)
    TextView mImportFailedContent;

    @Override
    protected int getLayoutId() {
        return R.layout.show_import_failed_dlg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The show event is logged only on first creation, so a recreated dialog, such as after
        // rotation, is not counted again.
        if (savedInstanceState == null) {
            ImportEvents.logShowImportFailedDialog();
        }

        mBtnYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Dismisses first and logs afterwards, so the click is recorded even though the
                // dialog is already closing.
                dismissSafely();
                ImportEvents.logClickImportOk();
            }
        });
    }
}
