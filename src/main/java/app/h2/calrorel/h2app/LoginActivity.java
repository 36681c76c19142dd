/*
 * Runs the sign-in screen for cloud login, registration, account confirmation, password reset and
 * a direct connection to a gateway on the local network, showing one panel at a time. changeMode
 * switches panels on the UI thread and records the result in currentMode, which the back key
 * reads. onCreate resets LocalConnection and CloudConnection, wires every button, can log in on
 * its own from stored preferences, and then applies the intent extras in a fixed order. Cloud and
 * local work runs on AsyncTask.THREAD_POOL_EXECUTOR, and its callbacks reach the screen through
 * changeMode and updateStatus.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.controls.ControlClippedImage;
import app.h2.calrorel.h2app.localization.LanguageManager;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.tasks.AbstractCloudTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.PasswordResetTask;
import app.h2.calrorel.h2app.tasks.UserConfirmationTask;
import app.h2.calrorel.h2app.tasks.UserLoginTask;
import app.h2.calrorel.h2app.tasks.UserRegistrationTask;
import app.h2.calrorel.h2app.utility.Preferences;

import de.calrorel.h2.api.bos.Node;

import java.util.List;

/**
 * getCloudConnection, inherited from CloudActivity, supplies the connection that login,
 * confirmation and reset share; registration builds its own.
 */
public class LoginActivity extends CloudActivity {

    /**
     * Keys for the confirmation types
     */
    public static final String CONFIRM_EMAIL = "email";
    /**
     * These are the values of the CONFIRM_TYPE extra. A missing value or CONFIRM_EMAIL makes the
     * confirm button check a code, and CONFIRM_LOST makes it set a new password; any other value
     * makes the button do nothing.
     */
    public static final String CONFIRM_LOST = "lost";

    // activity intent param keys
    public static final String PARAM_USER_ID = "userId";
    /**
     * The user id extra overrides the stored username in the mail field, and it is the first
     * argument of UserConfirmationTask.
     */
    public static final String PARAM_MESSAGE = "message";
    /**
     * When true, Confirm mode is forced after every other extra has been applied, so it wins over
     * a mode given as the intent action.
     */
    public static final String PARAM_NOT_CONFIRMED = "not_confirmed";
    /**
     * When true, stored credentials are not used to log in again, and the local connect button may
     * be shown.
     */
    public static final String PARAM_LOGIN_FAILED = "login_failed";
    public static final String CONFIRM_TYPE = "confirmationType";

    /**
     * Caches the two text views of a list row, so a recycled row is filled without new
     * findViewById lookups.
     */
    public class GatewayInfoViewHolder
    {
        public TextView nameTxt;
        public TextView ipTxt;
    }

    /**
     * Lists known gateways for local connection; getCount and getView read the list reference kept
     * in infos, which is the same list given to the superclass.
     */
    public class GatewayInfoAdapter extends ArrayAdapter<GatewayInfo> {

        private List<GatewayInfo> infos;

        public GatewayInfoAdapter(Context context, int resource, List<GatewayInfo> objects) {
            super(context, resource, objects);
            this.infos = objects;
        }

        @Override
        public int getCount() {
            // This count comes from the same list that getItem in the click handler reads, so row
            // positions and items stay in step.
            return infos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GatewayInfo info = infos.get(position);

            GatewayInfoViewHolder holder;
            // A row is inflated and its holder built only when no recycled view is passed in;
            // otherwise the holder comes back from the view's tag.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_gateway_local, parent, false);

                holder = new GatewayInfoViewHolder();
                holder.nameTxt = (TextView)convertView.findViewById(R.id.name);
                holder.ipTxt = (TextView)convertView.findViewById(R.id.ip);

                convertView.setTag(holder);
            }
            else
            {
                holder = (GatewayInfoViewHolder)convertView.getTag();
            }

            // With no name the localized gateway text is used, and the id is then appended in
            // parentheses: name "Home" and id 12 give "Home (12)".
            String nameText = info.getName() != null ? info.getName() : getResources().getString(R.string.gateway);
            nameText += " (" + info.getGatewayId() + ")";

            // A null IP is shown as the localized unknown-IP text rather than an empty line.
            String ipText = info.getIp() != null ? info.getIp() : getResources().getString(R.string.ip_unknown);

            holder.nameTxt.setText(nameText);
            holder.ipTxt.setText(ipText);
            return convertView;
        }
    }


    // UI references.
    private EditText mailEditText;
    private EditText passwordEditText;
    private EditText mailRegisterTxt;
    private TextView statusText;
    private EditText codeTxt;
    private EditText confirmPw1;
    private EditText confirmPw2;

    private EditText userRegisterTxt;
    private EditText password1RegisterTxt;
    private EditText password2RegisterTxt;

    private EditText resetUsernameTxt;

    private View registerForm;
    private View loadingForm;
    private View loginForm;
    private View confirmForm;
    private View lpwForm;
    private View formContainer;
    private View selectLocalContainer;
    private View localIpContainer;

    private TextView loadingStatusTxt;
    private ProgressBar loadingBar;

    private UserConfirmationTask confirmTask;
    private PasswordResetTask resetTask;
    /**
     * Updated only inside the runnable posted by changeMode, so it changes after that runnable
     * runs, not when changeMode is called.
     */
    private LoginDisplayMode currentMode = LoginDisplayMode.Login;

    private Thread sensorManagerThread;
    /**
     * Set when a row in the local gateway list is tapped; it is passed to LocalConnection.connect
     * and stored there only if the connection succeeds.
     */
    private GatewayInfo selectedLocalInfo;
    /**
     * Rebuilt each time the local connect button is pressed, so it reflects the store's list at
     * that moment.
     */
    private GatewayInfoAdapter localGatewaysAdapter;

    /**
     * Each constant shows one panel in changeMode. The names are also matched against the intent
     * action through valueOf, so renaming a constant changes the action string that selects it.
     */
    public enum LoginDisplayMode {
        Login,
        Register,
        Confirm,
        LostPassword,
        Loading,
        SelectLocal,
        LocalIp
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The stores of readings and known gateways are needed from the first connection on.
        SensorValueManager.initialize(this);
        GatewayInfoStore.getInstance().initialize(this);
        // The language chosen in ManageAccount is applied again at each start.
        String language = Preferences.getInstance().get(Preferences.LANGUAGE, this);
        if (language != null) {
            LanguageManager.getInstance().applyLanguage(language, getBaseContext());
        }
        // Must come before the findViewById calls below, which return views from this layout.
        setContentView(R.layout.activity_login);

        // Clears any previous local session, meaning its IP, gateway info and polling, so
        // returning to this screen starts with no local connection.
        LocalConnection.getInstance().setIp(null);
        LocalConnection.getInstance().setGatewayInfo(null);
        LocalConnection.getInstance().stopPolling();

        selectLocalContainer = findViewById(R.id.connect_local_gateways);
        localIpContainer = findViewById(R.id.connect_local_ip_container);

        // Cancelling the gateway list goes back to the login panel, while cancelling IP entry goes
        // back one step to the gateway list.
        findViewById(R.id.cancel_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(LoginDisplayMode.Login);
            }
        });

        findViewById(R.id.cancel_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(LoginDisplayMode.SelectLocal);
            }
        });

        // reset cloud connection
        CloudConnection.reset();

        getWindow().setBackgroundDrawableResource(R.drawable.front_image);

        mailEditText = (EditText) findViewById(R.id.login_mail_txt);
        // Each text field hides the soft keyboard when it loses focus. The Done action clears
        // focus, which fires this listener, so Done also hides the keyboard; returning false
        // leaves the default editor handling in place.
        mailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mailEditText.clearFocus();
                }
                return false;
            }
        });

        // The confirmation code field serves both paths, code confirmation and lost-password
        // confirmation.
        codeTxt = (EditText) findViewById(R.id.login_confirm_code_txt);

        passwordEditText = (EditText) findViewById(R.id.login_password_txt);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    passwordEditText.clearFocus();
                }
                return false;
            }
        });

        /**
         * Register fields
         */
        userRegisterTxt = (EditText) findViewById(R.id.login_register_user);
        // The registration fields and the reset field get the same pair of focus and Done
        // listeners as the login fields.
        userRegisterTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        userRegisterTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    userRegisterTxt.clearFocus();
                }
                return false;
            }
        });

        mailRegisterTxt = (EditText) findViewById(R.id.login_register_email);
        mailRegisterTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        mailRegisterTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mailRegisterTxt.clearFocus();
                }
                return false;
            }
        });

        password1RegisterTxt = (EditText) findViewById(R.id.login_register_password1);
        password1RegisterTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        password1RegisterTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    password1RegisterTxt.clearFocus();
                }
                return false;
            }
        });

        password2RegisterTxt = (EditText) findViewById(R.id.login_register_password2);
        password2RegisterTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        password2RegisterTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    password2RegisterTxt.clearFocus();
                }
                return false;
            }
        });

        /**
         * Lost Password Fields
         */
        resetUsernameTxt = (EditText) findViewById(R.id.login_lpw_email);
        resetUsernameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        resetUsernameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    resetUsernameTxt.clearFocus();
                }
                return false;
            }
        });

        loginForm = findViewById(R.id.login_login_form);
        loadingForm = findViewById(R.id.login_loading_form);
        registerForm = findViewById(R.id.login_register_form);
        confirmForm = findViewById(R.id.login_confirm_form);
        formContainer = findViewById(R.id.login_form_container);
        lpwForm = findViewById(R.id.login_lpw_form);

        loadingStatusTxt = (TextView) findViewById(R.id.login_loading_status);
        loadingBar = (ProgressBar) findViewById(R.id.login_progress);

        statusText = (TextView) findViewById(R.id.login_status);
        confirmPw1 = (EditText) findViewById(R.id.login_confirm_password1_txt);
        confirmPw2 = (EditText) findViewById(R.id.login_confirm_password2_txt);

        // The image is built around formContainer and inserted at index 0 of the root layout, so
        // it is drawn behind every other child.
        ControlClippedImage image = createClippedImage(formContainer);
        ((RelativeLayout)findViewById(R.id.login_root)).addView(image, 0);

        findViewById(R.id.login_goto_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change to register form
                changeMode(LoginDisplayMode.Register);
            }
        });

        findViewById(R.id.login_goto_password_lost_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change to lost password form
                changeMode(LoginDisplayMode.LostPassword);
                // LostPassword mode sets no status text of its own, so the username prompt is
                // posted here after the panel switch.
                updateStatus(getResources().getString(R.string.login_enter_username));
            }
        });

        findViewById(R.id.login_lpw_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(LoginDisplayMode.Login);
            }
        });

        findViewById(R.id.login_confirm_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(LoginDisplayMode.Login);
            }
        });

        findViewById(R.id.login_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dispatches on CONFIRM_TYPE, checking for null before calling equals, so a
                // missing type follows the email path.
                if (getIntent().getStringExtra(CONFIRM_TYPE) == null || getIntent().getStringExtra(CONFIRM_TYPE).equals(CONFIRM_EMAIL))
                {
                    if (checkConfirmCode()) {
                        // The listener only writes the status text, clearing it on success and
                        // showing the details on failure; the panel stays on Confirm in both
                        // cases.
                        confirmTask = new UserConfirmationTask(getBaseContext(), getCloudConnection(), new ITaskListener<Void>() {
                            @Override
                            public void notifyDone(Boolean success, String details, Void data) {

                                if (success) {
                                    updateStatus("");
                                } else {
                                    updateStatus(details);
                                }
                            }
                        });

                        confirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra(PARAM_USER_ID), codeTxt.getText().toString());
                    }
                }
                else if (getIntent().getStringExtra(CONFIRM_TYPE).equals(CONFIRM_LOST))
                {
                    if (checkConfirmPassword())
                    {
                        // Arguments are passed as the new password first and then the code,
                        // matching the order of confirmLostPassword's parameters used below.
                        // Nothing reads the result, so the screen stays in Confirm mode.
                        new AbstractCloudTask<String, Void, Boolean>(getCloudConnection()) {

                            @Override
                            protected Boolean doInBackground(String[] params) {
                                getCloudConnection().confirmLostPassword(params[0], params[1]);
                                return true;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, confirmPw1.getText().toString(), codeTxt.getText().toString());
                    }
                }
            }
        });

        findViewById(R.id.connect_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the shared connection as local before the gateway list is shown; login()
                // sets it back to cloud.
                getCloudConnection().setLocal(true);
                // check stored gateway ips
                List<GatewayInfo> infos = GatewayInfoStore.getInstance().getInfos();

                // set adapter
                localGatewaysAdapter = new GatewayInfoAdapter(LoginActivity.this, R.layout.list_item_gateway_local, infos);
                ListView localGatewayList = (ListView) findViewById(R.id.local_gateway_list);
                localGatewayList.setAdapter(localGatewaysAdapter);

                localGatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // getItem reads the same list the adapter was built on, so index i matches
                        // the tapped row.
                        selectedLocalInfo = localGatewaysAdapter.getItem(i);

                        String ip = selectedLocalInfo.getIp();
                        ((EditText)findViewById(R.id.connect_local_ip_txt)).setText(ip != null ? ip : "");

                        changeMode(LoginDisplayMode.LocalIp);
                    }
                });

                changeMode(LoginDisplayMode.SelectLocal);
            }
        });

        findViewById(R.id.login_register_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(LoginDisplayMode.Login);
            }
        });

        findViewById(R.id.login_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // storage
                Preferences.getInstance().set("LastUsername", mailEditText.getText().toString(), LoginActivity.this);

                boolean storeMe = ((CheckBox)findViewById(R.id.remember_chk)).isChecked();
                // The flag is stored as the string "true" or "false" and read back with
                // parseBoolean when the screen is created.
                Preferences.getInstance().set("Remember", Boolean.toString(storeMe), LoginActivity.this);

                // The password is kept only while the checkbox is checked. Unchecking stores null,
                // so the next start has no password to log in with automatically.
                if (storeMe)
                {
                    Preferences.getInstance().set("Password", passwordEditText.getText().toString(), LoginActivity.this);
                }
                else
                {
                    Preferences.getInstance().set("Password", null, LoginActivity.this);
                }

                // login
                login();
            }
        });

        /**
         * Register button
         */
        findViewById(R.id.login_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any earlier message so only the results of this attempt are shown.
                updateStatus("");

                // check register input
                if (checkRegister())
                {
                    // create task and execute
                    loadingStatusTxt.setText(getResources().getString(R.string.register));
                    changeMode(LoginDisplayMode.Loading);
                    // Registration uses a new CloudConnection built from this activity, not the
                    // shared one. The listener acts only on failure, showing the details and
                    // returning to the register panel; on success this screen stays in Loading.
                    final UserRegistrationTask registrationTask = new UserRegistrationTask(new CloudConnection(LoginActivity.this), new ITaskListener<Void>() {
                        @Override
                        public void notifyDone(Boolean success, String details, Void data) {

                            if (!success) {

                                updateStatus(details);
                                changeMode(LoginDisplayMode.Register);
                            }
                        }
                    });
                    // The task receives username, email and password, in that order; the second
                    // password field is used only in checkRegister.
                    registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userRegisterTxt.getText().toString(), mailRegisterTxt.getText().toString(), password1RegisterTxt.getText().toString());
                }
            }
        });


        findViewById(R.id.login_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connects with the gateway picked in the list and the IP currently typed in the
                // field, which may differ from the stored IP.
                changeMode(LoginDisplayMode.Loading);
                LocalConnection.getInstance().connect(selectedLocalInfo, ((EditText)findViewById(R.id.connect_local_ip_txt)).getText().toString(), getBaseContext(), new ITaskListener<List<Node>>() {
                    @Override
                    public void notifyDone(Boolean success, String details, List<Node> data) {

                        // All work on views or activities is posted through runOnUiThread, so it
                        // runs on the UI thread whichever thread delivers this callback.
                        if (success)
                        {
                            // store ip and gateway info
                            LocalConnection.getInstance().setGatewayInfo(selectedLocalInfo);
                            LocalConnection.getInstance().setIp(((EditText)findViewById(R.id.connect_local_ip_txt)).getText().toString());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // start polling automatically
                                    LocalConnection.getInstance().startPolling(getApplicationContext());

                                    Intent loginIntent = new Intent(LoginActivity.this, PlaceOverview.class);
                                    startActivity(loginIntent);
                                }
                            });

                            LoginActivity.this.finish();
                        }
                        else
                        {
                            // On failure both values are cleared, so LocalConnection holds no
                            // gateway or IP from the failed attempt.
                            LocalConnection.getInstance().setGatewayInfo(null);
                            LocalConnection.getInstance().setIp(null);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStatus(getResources().getString(R.string.login_failed));
                                    // Returns to IP entry with the failure message, so the user
                                    // can correct the IP and try again.
                                    changeMode(LoginDisplayMode.LocalIp);
                                }
                            });
                        }
                    }
                });
            }
        });

        findViewById(R.id.login_lpw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateStatus("");

                // check lost password input
                if (checkLostPassword())
                {
                    // create task and execute
                    loadingStatusTxt.setText(getResources().getString(R.string.password_reset));
                    changeMode(LoginDisplayMode.Loading);
                    // This task is given no listener, so nothing here leaves the loading panel
                    // once it finishes.
                    resetTask = new PasswordResetTask(getCloudConnection());
                    resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resetUsernameTxt.getText().toString());
                }
            }
        });

        try
        {
            // parseBoolean returns false for null, so a never-stored flag leaves the checkbox
            // unchecked.
            boolean rememberCheck = Boolean.parseBoolean(Preferences.getInstance().get("Remember", this));
            ((CheckBox)findViewById(R.id.remember_chk)).setChecked(rememberCheck);

            String userStored = Preferences.getInstance().get("LastUsername", this);
            String pwStored = Preferences.getInstance().get("Password", this);

            // A failed login comes back here with login_failed; it is not retried with the same password.
            if (rememberCheck && userStored != null && !getIntent().getBooleanExtra(PARAM_LOGIN_FAILED, false)) {
                mailEditText.setText(userStored);

                // Automatic login needs both a stored username and a stored password; a username
                // alone is only filled in.
                if (pwStored != null)
                {
                    passwordEditText.setText(pwStored);
                    // login
                    login();
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        // autofill username if set
        String storedUsername = Preferences.getInstance().get("LastUsername", this);
        // An explicit user id in the intent replaces the stored username: stored "anna" with extra
        // "ben" shows "ben".
        if (getIntent().getStringExtra(PARAM_USER_ID) != null)
        {
            storedUsername = getIntent().getStringExtra(PARAM_USER_ID);
        }

        if (storedUsername != null)
        {
            mailEditText.setText(storedUsername);
        }

        // The local connect option is offered only when the extra is present and true.
        if (getIntent().hasExtra(PARAM_LOGIN_FAILED))
        {
            boolean loginFailed = getIntent().getBooleanExtra(PARAM_LOGIN_FAILED, false);

            if (loginFailed)
            {
                displayLocalConnect();
            }
        }

        // check action
        if (getIntent().getAction() != null)
        {
            try
            {
                String mode = getIntent().getAction();
                // The action must exactly match a constant name such as "Confirm". Any other
                // action, for example android.intent.action.MAIN, makes valueOf throw, the
                // exception is caught, and the current mode is kept.
                LoginDisplayMode display = LoginDisplayMode.valueOf(mode);
                changeMode(display);
            }
            catch (IllegalArgumentException ex) { }
        }

        // show message if set, after the mode, which may set a text of its own
        if (getIntent().getStringExtra(PARAM_MESSAGE) != null)
        {
            updateStatus(getIntent().getStringExtra(PARAM_MESSAGE));
        }

        // Checked last, so it overrides a mode chosen by the intent action.
        if (getIntent().getBooleanExtra(PARAM_NOT_CONFIRMED, false))
        {
            changeMode(LoginDisplayMode.Confirm);
        }
    }

    /**
     * Shows the local connect button and starts gateway discovery only when the store already
     * holds at least one gateway; with a null or empty list the button's visibility is left
     * unchanged.
     */
    private void displayLocalConnect()
    {
        if (GatewayInfoStore.getInstance().getInfos() != null &&
            GatewayInfoStore.getInstance().getInfos().size() > 0)
        {
            findViewById(R.id.connect_local).setVisibility(View.VISIBLE);
            GatewayInfoStore.getInstance().startDiscovery(this);
        }
    }

    /**
     * Switches to the loading panel, marks the shared connection as cloud, and starts
     * UserLoginTask with the typed mail and password. The runnable passed to the task sets a
     * result and finishes this activity, and UserLoginTask decides when it runs.
     */
    private void login()
    {
        changeMode(LoginDisplayMode.Loading);
        getCloudConnection().setLocal(false);
        // login
        new UserLoginTask(getCloudConnection(), new Runnable() {
            @Override
            public void run() {

                // Result code 666 is set with an empty intent before the activity finishes.
                setResult(666, new Intent());
                // finish activity
                finish();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mailEditText.getText().toString(), passwordEditText.getText().toString());
    }

    /**
     * Only checks that a code was entered; an empty code shows the enter-code message and returns
     * false.
     */
    private boolean checkConfirmCode()
    {
        String errorStr = null;
        if (codeTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_enter_register_code);
        }

        if (errorStr == null) {
            return true;
        } else {
            updateStatus(errorStr);
            return false;
        }
    }

    /**
     * Later checks overwrite earlier messages, so the last failing check is the one shown. An
     * empty password outranks a mismatch, which outranks an empty code: with all fields empty the
     * password-required message appears.
     */
    private boolean checkConfirmPassword()
    {
        String errorStr = null;
        if (codeTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_enter_register_code);
        }

        if (!confirmPw1.getText().toString().equals(confirmPw2.getText().toString()))
        {
            errorStr = getResources().getString(R.string.login_passwords_do_not_match);
        }

        if (confirmPw1.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_password_required);
        }

        if (errorStr == null) {
            return true;
        } else {
            updateStatus(errorStr);
            return false;
        }
    }

    /**
     * Checks, if password reset credentials are entered correctly
     * @return true if everything is ok, otherwise false
     */
    private boolean checkLostPassword()
    {
        // Only checks that the username is non-empty and shows the username-required message
        // otherwise.
        String errorStr = null;
        if (resetUsernameTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_username_required);
        }

        if (errorStr == null) {
            return true;
        } else {
            updateStatus(errorStr);
            return false;
        }
    }

    /**
     * Checks, if all credentials are entered correctly
     * @return true if everything is ok, otherwise false
     */
    private boolean checkRegister()
    {
        // Later checks overwrite earlier ones, so the shown message follows this precedence: empty
        // email, then empty password, then mismatch, then empty username. With everything empty,
        // only email-required is shown.
        String errorStr = null;
        if (userRegisterTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_username_required);
        }

        if (!password1RegisterTxt.getText().toString().equals(password2RegisterTxt.getText().toString()))
        {
            errorStr = getResources().getString(R.string.login_passwords_do_not_match);
        }

        if (password1RegisterTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_password_required);
        }

        if (mailRegisterTxt.getText().toString().length() == 0)
        {
            errorStr = getResources().getString(R.string.login_email_required);
        }

        if (errorStr == null) {
            return true;
        } else {
            updateStatus(errorStr);
            return false;
        }
    }

    /**
     * Change the display mode for the login screen
     * The method takes care to execute the change on the UI thread.
     * @param mode New display mode
     */
    private void changeMode(final LoginDisplayMode mode)
    {
        // The whole switch is posted to the UI thread, so background callbacks can call changeMode
        // directly; calls run in the order they were posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // hide all forms
                registerForm.setVisibility(View.GONE);
                loginForm.setVisibility(View.GONE);
                lpwForm.setVisibility(View.GONE);
                loadingForm.setVisibility(View.GONE);
                confirmForm.setVisibility(View.GONE);
                selectLocalContainer.setVisibility(View.GONE);
                localIpContainer.setVisibility(View.GONE);

                // Every panel was hidden first, so exactly one of the seven containers ends up
                // visible.
                switch (mode)
                {
                    case Login:
                    {
                        loginForm.setVisibility(View.VISIBLE);
                    }
                    break;
                    case Register:
                    {
                        registerForm.setVisibility(View.VISIBLE);
                        // Entering the register panel always replaces the status with the
                        // enter-data prompt.
                        updateStatus(getResources().getString(R.string.login_enter_data));
                    }
                    break;
                    case LostPassword:
                    {
                        lpwForm.setVisibility(View.VISIBLE);
                    }
                    break;
                    case Loading:
                    {
                        loadingForm.setVisibility(View.VISIBLE);
                    }
                    break;
                    case Confirm:
                    {
                        confirmForm.setVisibility(View.VISIBLE);

                        // show correct confirm password fields
                        boolean forLost = (getIntent().getStringExtra(CONFIRM_TYPE) != null && getIntent().getStringExtra(CONFIRM_TYPE).equals(CONFIRM_LOST));

                        // INVISIBLE keeps the password fields' layout space in the email case, so
                        // the confirm form does not change size between the two types.
                        confirmPw1.setVisibility(forLost ? View.VISIBLE : View.INVISIBLE);
                        confirmPw2.setVisibility(forLost ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;
                    case SelectLocal:
                    {
                        selectLocalContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                    case LocalIp:
                    {
                        localIpContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // Recorded after the views change, so currentMode always names the panel that is
                // showing.
                currentMode = mode;
            }
        });
    }

    /* (non-Javadoc)
 * @see android.app.Activity#onBackPressed()
 */
    @Override
    public void onBackPressed() {
        // From any other panel, back returns to login. On the login panel back does nothing,
        // because the superclass method is never called, so back does not close this activity.
        if (currentMode != LoginDisplayMode.Login)
        {
            changeMode(LoginDisplayMode.Login);
        }
    }

    public void updateStatus(final String text)
    {
        // Posted to the UI thread so task callbacks may call it; null or an empty string hides the
        // status view, any other text shows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    statusText.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
                    statusText.setText(text);
                }
                catch (Exception ex) {ex.printStackTrace();}
            }
        });
    }

    private ControlClippedImage createClippedImage(View clippedView)
    {
        // The image fills the parent with the blurred picture stretched by FIT_XY, and it is tied
        // to clippedView through the ControlClippedImage constructor.
        ControlClippedImage image = new ControlClippedImage(this, clippedView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        image.setImageResource(R.drawable.font_image_blurry);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }

    public void hideKeyboard(View view) {
        // Uses the view's window token to close the soft keyboard; flag 0 requests no special hide
        // behaviour.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
