/*
 * Main menu with four destinations, each reachable from both its label and its image button, plus
 * a runtime permission check on entry. onViewCreated binds all eight views to one click handler
 * and applies the asset font to the labels. On API 23 and later it then asks for microphone and
 * storage access, unless storage is already granted. The answer arrives in
 * onRequestPermissionsResult, which offers a dialog leading to the app's system settings page when
 * the grant is judged refused.
 */
package com.fensalia.selmemex.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.AllWordsActivity;
import com.fensalia.selmemex.activities.CategoryListActivity;
import com.fensalia.selmemex.activities.CreditsActivity;
import com.fensalia.selmemex.activities.CulturalNotesActivity;
import com.fensalia.selmemex.utils.SharedConstants;

public class MainMenuFragment extends DefaultFragment implements View.OnClickListener{

    private TextView mTvLanguage;
    private TextView mTvCulturalNotes;
    private TextView mTvSearch;
    private TextView mTvCredits;

    private ImageButton mIbtnLanguage;
    private ImageButton mIbtnCulturalNotes;
    private ImageButton mIbtnSearch;
    private ImageButton mIbtnCredits;

    /**
     * Request code matched in onRequestPermissionsResult; a result for any other code leaves the
     * flag at its previous value.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 3000;
    /**
     * Starts false, and only a result for REQUEST_WRITE_STORAGE_PERMISSION changes it. So a result
     * with another request code still shows the settings dialog unless an earlier matching result
     * set this flag.
     */
    private boolean permissionToRecordAccepted = false;
    /**
     * Both permissions are requested together. The pre-check looks only at WRITE_EXTERNAL_STORAGE,
     * while the result handler reads only index 0, which is RECORD_AUDIO here.
     */
    private String [] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_WRITE_STORAGE_PERMISSION:
                // An empty grant array, which Android returns when the request is interrupted,
                // counts as refused.
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // Runs after the switch, whatever the request code.
        if (!permissionToRecordAccepted) showSettingDialog();
    }

    /**
     * Opens the system app-details screen for this package through a "package:" URI built from the
     * package name, where the user can grant permissions by hand.
     */
    void openSetting(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; the user must pick Yes to open the
     * settings, or No to just close it.
     */
    void showSettingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to open setting?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openSetting();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvLanguage = (TextView) getView().findViewById(R.id.tv_main_menu_language);
        mTvCulturalNotes = (TextView) getView().findViewById(R.id.tv_main_menu_cultural_notes);
        mTvSearch = (TextView) getView().findViewById(R.id.tv_main_menu_search);
        mTvCredits = (TextView) getView().findViewById(R.id.tv_main_menu_credits);

        mIbtnLanguage = (ImageButton) getView().findViewById(R.id.ibtn_main_menu_language);
        mIbtnCulturalNotes = (ImageButton) getView().findViewById(R.id.ibtn_main_menu_cultural_notes);
        mIbtnSearch = (ImageButton) getView().findViewById(R.id.ibtn_main_menu_search);
        mIbtnCredits = (ImageButton) getView().findViewById(R.id.ibtn_main_menu_credits);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
        mTvLanguage.setTypeface(font);
        mTvCulturalNotes.setTypeface(font);
        mTvSearch.setTypeface(font);
        mTvCredits.setTypeface(font);

        mTvLanguage.setOnClickListener(this);
        mTvCulturalNotes.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mTvCredits.setOnClickListener(this);

        mIbtnLanguage.setOnClickListener(this);
        mIbtnCulturalNotes.setOnClickListener(this);
        mIbtnSearch.setOnClickListener(this);
        mIbtnCredits.setOnClickListener(this);
        // Runs on every view creation, so coming back to the menu asks again until storage is
        // granted.
        checkPermissionOfExpansionFile();
    }


    private void checkPermissionOfExpansionFile() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return;

            // Calling the fragment's requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_WRITE_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onClick(View v) {
        // Each label and its button share a case, so both open the same activity.
        switch (v.getId()){
            case R.id.tv_main_menu_language:
            case R.id.ibtn_main_menu_language:
                startActivity(new Intent(getActivity(), CategoryListActivity.class));
                break;
            case R.id.tv_main_menu_cultural_notes:
            case R.id.ibtn_main_menu_cultural_notes:
                startActivity(new Intent(getActivity(), CulturalNotesActivity.class));
                break;
            case R.id.tv_main_menu_search:
            case R.id.ibtn_main_menu_search:
                startActivity(new Intent(getActivity(), AllWordsActivity.class));
                break;
            case R.id.tv_main_menu_credits:
            case R.id.ibtn_main_menu_credits:
                startActivity(new Intent(getActivity(), CreditsActivity.class));
                break;
        }
    }
}
