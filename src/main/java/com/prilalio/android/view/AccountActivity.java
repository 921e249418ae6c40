/*
 * Lets the signed-in user view and edit their name, email, location, industry, company, position
 * and profile photo. onCreate reads the user from Constants and wires the listeners, and both
 * onResume and UserLoaded events copy the user into the form through show(). The action bar's
 * right button saves only when the form or photo differs from the user. Field edits go to the
 * account client, and its replies come back through handleMessage on the shared handler. A new
 * camera photo is stored in MediaStore and uploaded through UserService with a Retrofit callback,
 * and both paths dismiss the one progress dialog shown at save time.
 */
package com.prilalio.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.prilalio.android.R;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.NamedDao;
import com.prilalio.android.dao.Position;
import com.prilalio.android.dao.User;
import com.prilalio.android.dialogs.AutoCompleteSearchDialog;
import com.prilalio.android.events.UserLoaded;
import com.prilalio.android.services.UserService;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.prilalio.android.view.custom.ActionBarView;
import com.squareup.otto.Subscribe;

import components.base.Toaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

public class AccountActivity extends MenuActivity implements Handler.Callback, View.OnClickListener, RoboContext {
    /**
     * Display labels for the industry picker, matched by index to categoryValues, so the label at
     * index i stands for the stored value at index i.
     */
    private List<String> categories;
    /**
     * Category values stored on the user, in the same order as the labels in categories.
     */
    private List<String> categoryValues;
    private User user = Constants.getUser();
    @InjectView(R.id.account_profile_picture) private TextView profilePicture;
    @InjectView(R.id.account_first_name) private EditText firstNameInput;
    @InjectView(R.id.account_last_name) private EditText lastNameInput;
    @InjectView(R.id.account_email) private EditText emailNameInput;
    @InjectView(R.id.account_location) private EditText locationInput;
    @InjectView(R.id.account_industry_setting) private TextView industrySelection;
    @InjectView(R.id.account_company_setting) private TextView companySelection;
    @InjectView(R.id.account_company_label) TextView companyLabelSmall;
    @InjectView(R.id.account_company) TextView companyLabel;
    @InjectView(R.id.account_company_divider) View companyDivider;
    @InjectView(R.id.account_position_setting) private TextView positionSelection;
    @InjectView(R.id.account_position_label) TextView positionLabelSmall;
    @InjectView(R.id.account_position_divider) View positionDivider;

    /**
     * Receives replies from the account and registration clients; it is created in onCreate and
     * passed to every web-service client call in this class.
     */
    private static Handler handler;
    /**
     * Company and position picked in the form; they reach the user only in saveAccountContent and
     * are compared by reference in accountContentChanged.
     */
    private Company selectedCompany;
    private Position selectedPosition;
    private ProgressDialog mProgressDialog;
    /**
     * File path of a photo just taken; null or empty means no new photo, and a successful upload
     * sets it back to null.
     */
    String newProfileImagePath;
    @Inject UserService userService;

    @Override
    @SuppressLint({"InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_account);

        // View injection looks up ids in the inflated layout, so it has to come after
        // setContentView.
        final RoboInjector injector = RoboGuice.getInjector(this);
        injector.injectMembersWithoutViews(this);
        injector.injectViewMembers(this);

        setupProgressDialog();

        // The user is read again from Constants after loadRequired. With no user, the screen hands
        // over to WelcomeActivity and returns before any listener or view touches the null user.
        userService.loadRequired(this);
        user = Constants.getUser();

        if (user == null){
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        handler = new Handler(this);

        industrySelection.setOnClickListener(this);
        companySelection.setOnClickListener(this);
        positionSelection.setOnClickListener(this);

        categories = Arrays.asList(getResources().getStringArray(R.array.list_industry_categories));
        categoryValues = Arrays.asList(getResources().getStringArray(R.array.list_industry_categories_values));

        // Tapping the picture opens the camera; the result comes back in onActivityResult.
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        ActionBarView actionView = (ActionBarView)findViewById(R.id.account_actionbar_top);
        // Saves only when the fields or the photo differ from the user, so an untouched form sends
        // no request.
        actionView.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentChanged()){
                    saveAccountInfo();
                }
            }
        });

        KISSMetricsHelper.send("Mobile Viewed Account Page", this);

        fetchProfileImage();
    }

    private void setupProgressDialog() {
        // On API 11 and up the dialog uses the Holo light dialog theme. It is not cancelable, so
        // the user waits until a save reply dismisses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mProgressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no camera app can take the intent, and then nothing
        // happens; request code 1 is the one onActivityResult checks for.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // With no output URI set, the camera returns a small bitmap in the "data" extra. It is
        // shown at once as the top drawable, then written to MediaStore so that a file path exists
        // for the upload on save.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            Drawable thumb = new BitmapDrawable(getResources(), imageBitmap);
            profilePicture.setCompoundDrawablesWithIntrinsicBounds(null, thumb, null, null);
            Uri tempUri = getImageUri(getApplicationContext(), imageBitmap);
            newProfileImagePath = getRealPathFromURI(tempUri);
        }
    }

    /**
     * Inserts the bitmap into the MediaStore images collection and parses the returned content URI
     * string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Turns a MediaStore content URI into a file path by reading the DATA column of the first row;
     * this path is what saveNewProfileImage receives.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    protected void onResume(){
        // show() runs on every return to the screen, so edits that were not saved are replaced by
        // the user's stored values.
        show();
        super.onResume();
    }

    /**
     * Copies the user into the form and resets the pending company and position to the user's own
     * objects, so the reference checks in accountContentChanged begin equal.
     */
    private void show(){
        firstNameInput.setText(user.getFirstName());
        lastNameInput.setText(user.getLastName());
        emailNameInput.setText(user.getEmail());
        locationInput.setText(user.getLocation());

        selectedCompany = user.getCompany();
        selectedPosition = user.getPosition();

        // Maps the stored value back to its label by index; for example, a value at index 2 of
        // categoryValues shows categories[2]. An unknown value gives -1 and leaves the label
        // unchanged.
        int categoryIndex = categoryValues.indexOf(user.getCategory());
        if (categoryIndex >= 0 && categoryIndex < categories.size()){
            industrySelection.setText(categories.get(categoryIndex));
        }

        // Visibility depends on the label just set, so this call must follow the industry text.
        updateCompanyAndPositionVisibilityForIndustrySelection();

        companySelection.setText(user.getCompany().getName());
        positionSelection.setText(user.getPosition().getName());
    }

    /**
     * Downloads on a plain thread because drawableFromUrl blocks on the network. The result is
     * posted to the view so that the drawable is set on the UI thread.
     */
    private void fetchProfileImage(){
        if (user.hasProfileThumbnail()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Drawable image = drawableFromUrl(user.getThumbnail());
                    profilePicture.post(new Runnable() {
                        public void run() {
                            profilePicture.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Blocking download that decodes the response body into a bitmap drawable. It returns null on
     * a malformed URL or an I/O error, and the finally block disconnects and closes the stream in
     * every case.
     */
    public Drawable drawableFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.connect();
            input = connection.getInputStream();
            Bitmap image = BitmapFactory.decodeStream(input);
            return new BitmapDrawable(getResources(), image);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (input != null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Shows the blocking dialog, then starts both saves, each guarded by its own change check.
     * handleMessage dismisses the dialog for the account update, and the upload callback dismisses
     * it for the photo.
     */
    private void saveAccountInfo() {
        mProgressDialog.show();

        saveAccountContent();
        saveAccountProfilePicture();
    }

    private boolean contentChanged() {
        return accountContentChanged() || profilePictureChanged();
    }

    private void saveAccountContent() {
        if (accountContentChanged()) {
            user.setFirstName(firstNameInput.getText().toString());
            user.setLastName(lastNameInput.getText().toString());
            user.setEmail(emailNameInput.getText().toString());
            user.setLocation(locationInput.getText().toString());
            // Maps the industry label back to its stored value through the two index-matched
            // lists.
            user.setCategory(categoryValues.get(categories.indexOf(industrySelection.getText().toString())));
            user.setCompany(selectedCompany);
            user.setPosition(selectedPosition);
            // The reply reaches handleMessage through handler.
            WebServiceClientFactory.getInstance().getAccountClient(handler).updateAccount(user);
        }
    }

    private void saveAccountProfilePicture() {
        if (profilePictureChanged()){
            // Success clears the pending path, so profilePictureChanged turns false and a later
            // save does not upload the photo again. Failure keeps the path, so the next save
            // retries.
            userService.saveNewProfileImage(newProfileImagePath, new retrofit.Callback<User.Container>() {
                @Override
                public void success(User.Container container, Response response) {
                    newProfileImagePath = null;
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                    Toaster.showLong(getApplicationContext(), "We could not upload your profile picture at this time. Please try again later.");
                }
            });
        }
    }

    /**
     * Text fields are compared with equals, but company and position are compared by reference.
     * Picking any object other than the user's own therefore counts as a change, even if it has
     * the same name.
     */
    private boolean accountContentChanged() {

        return !user.getFirstName().equals(firstNameInput.getText().toString())
                ||  !user.getLastName().equals(lastNameInput.getText().toString())
                ||  !user.getEmail().equals(emailNameInput.getText().toString())
                ||  !user.getLocation().equals(locationInput.getText().toString())
                ||  !categoryValues.get(categories.indexOf(industrySelection.getText().toString())).equals(user.getCategory())
                ||  user.getCompany() != selectedCompany
                ||  user.getPosition() != selectedPosition;
    }

    private boolean profilePictureChanged() {
        return newProfileImagePath != null && newProfileImagePath.length() > 0;
    }

    @Override
    public void onClick(View v) {
        // Industry opens a single-choice list, while company and position open the autocomplete
        // search dialog.
        if (v == industrySelection) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Select Industry");
            // indexOf gives -1 for a label that is not in the list, which leaves no item checked.
            int index = categories.indexOf(industrySelection.getText().toString());
            dialog.setSingleChoiceItems(getResources().getStringArray(R.array.list_industry_categories), index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the label and the row visibility change here; the user object is
                    // updated on save.
                    industrySelection.setText(categories.get(which));
                    updateCompanyAndPositionVisibilityForIndustrySelection();
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (v == companySelection) {
            AutoCompleteSearchDialog dialog = new AutoCompleteSearchDialog(this, AutoCompleteSearchDialog.SearchFor.COMPANY, new AutoCompleteSearchDialog.OnFinished() {
                @Override
                public void onFinish(NamedDao namedDao) {
                    selectedCompany = (Company)namedDao;
                    companySelection.setText(namedDao.getName());
                    // An id below 1 marks an entry the server does not have yet, so it is created.
                    // The reply with arg1 102 replaces selectedCompany with the server's copy.
                    if (namedDao.getId() < 1){
                        WebServiceClientFactory.getInstance().getRegistrationClient(handler).createCompany(namedDao.getName());
                    }
                }
            });
            dialog.show();

        } else if (v == positionSelection) {
            AutoCompleteSearchDialog dialog = new AutoCompleteSearchDialog(this, AutoCompleteSearchDialog.SearchFor.POSITION, new AutoCompleteSearchDialog.OnFinished() {
                @Override
                public void onFinish(NamedDao namedDao) {
                    selectedPosition = (Position)namedDao;
                    positionSelection.setText(namedDao.getName());
                    // Same flow as company: a new position is created, and the reply with arg1 103
                    // replaces selectedPosition.
                    if (namedDao.getId() < 1) {
                        WebServiceClientFactory.getInstance().getRegistrationClient(handler).createPositoin(namedDao.getName());
                    }
                }
            });

            dialog.show();
        }
    }

    private void updateCompanyAndPositionVisibilityForIndustrySelection() {
        // Company and position rows appear only when the label is exactly "Employed in the
        // Industry"; INVISIBLE hides the rows but keeps their layout space.
        if (industrySelection.getText().toString().equals("Employed in the Industry")){
            showCompanyInformation();
        } else {
            hideCompanyInformation();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what carries the response code. Codes other than OK, unauthorized and unknown show
        // the server message only in the 400–499 range, while unauthorized and unknown show a
        // "Failed" toast. Every reply dismisses the progress dialog, and returning false lets the
        // Handler's own handleMessage run afterwards.
        if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()){
            // arg1 identifies the request: 801 account update, 102 new company, 103 new position
            if (msg.arg1 == 801){
                Toast.makeText(getApplicationContext(), "Account successfully updated", Toast.LENGTH_SHORT).show();
                show();
            } else if (msg.arg1 == 102) {
                selectedCompany = (Company) msg.getData().getSerializable("company");
                Toast.makeText(this, "New Company Created.", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 103) {
                selectedPosition = (Position) msg.getData().getSerializable("position");
                Toast.makeText(this, "New Position Created.", Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what != IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode() && msg.what != IWebServiceClientFactory.Response.UNKNOWN.getCode()) {
            if (msg.what >= 400 && msg.what < 500) {
                Toaster.showLong(this, msg.getData().get("message"));
            }
        } else {
            String message = msg.getData().getCharSequence("message").toString();
            Toast.makeText(getApplicationContext(), "Failed: " + message, Toast.LENGTH_SHORT).show();
        }
        mProgressDialog.dismiss();
        return false;
    }

    private void showCompanyInformation() {
        companySelection.setVisibility(View.VISIBLE);
        companyLabel.setVisibility(View.VISIBLE);
        companyLabelSmall.setVisibility(View.VISIBLE);
        companyDivider.setVisibility(View.VISIBLE);

        positionSelection.setVisibility(View.VISIBLE);
        positionLabelSmall.setVisibility(View.VISIBLE);
        positionDivider.setVisibility(View.VISIBLE);
    }

    private void hideCompanyInformation() {
        companySelection.setVisibility(View.INVISIBLE);
        companyLabel.setVisibility(View.INVISIBLE);
        companyLabelSmall.setVisibility(View.INVISIBLE);
        companyDivider.setVisibility(View.INVISIBLE);

        positionSelection.setVisibility(View.INVISIBLE);
        positionLabelSmall.setVisibility(View.INVISIBLE);
        positionDivider.setVisibility(View.INVISIBLE);
    }

    /**
     * Otto subscriber that refills the form whenever a UserLoaded event is posted.
     */
    @Subscribe
    public void userLoaded(UserLoaded event){ show(); }

}
