/*
 * Runs the splash screen and hands login to MainActivity. Auto-login waits for two things: a 2000
 * ms delay posted on first creation (delayPassed) and a connection callback from MainActivity
 * (connectionReady). Whichever arrives second calls checkAutoLogin, which swaps the login controls
 * for the loading footer. The anonymous button instead requires the terms checkbox or an earlier
 * acceptance. Login results arrive in LoginCallback, which goes home through goHome, and
 * navigation is deferred via pendingHomeNavigation until onResume while the fragment is detached
 * or not resumed.
 */
package app.fragments;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.anim.EaseInterpolator;
import app.match.AppPrefs;
import app.match.AppUtils;
import app.match.LoadingListener;
import app.match.ServerTimeSync;
import app.match.SessionListener;
import app.match.SoundManager;
import app.match.ToastHelper;
import app.match.UserSession;
import model.Player;
import app.storage.LocalStore;

import com.dalrenex.skipit.MainActivity;
import com.dalrenex.skipit.R;

public class SplashFragment extends Fragment {

    public void onReady(){

    }

    /**
     * Back on the first screen leaves the app.
     */
    public void handleBack() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).exitApp();
        }
    }

    /**
     * Registered with MainActivity in onCreateView; onConnected marks the connection ready.
     */
    public interface ConnectionCallback {
        void onConnected();
    }

    private ProgressBar loadingBar;
    private LinearLayout footerLayout;
    private LinearLayout cmpInfoLayout;
    private LinearLayout loginLayout;
    private Button fbLoginButton;
    private Button anonymousLoginButton;
    private View logoView;
    private View tncParent;
    private TextView tipText;
    private TextView tncLink;
    private TextView fbConsentText;
    private CheckBox tncCheckbox;
    /**
     * Set in onViewCreated and onResume and cleared in onSaveInstanceState. goHome defers
     * navigation while it is false.
     */
    private boolean resumed;
    private boolean connecting;
    /**
     * Set when the 2000 ms delay ends, or at once on a restored view.
     */
    private boolean delayPassed;
    /**
     * Makes showLoadingState change the views at most once per view.
     */
    private boolean loginUiHidden;
    /**
     * Package-private so the nested listeners can set it. onResume consumes it.
     */
    boolean pendingHomeNavigation;
    /**
     * Last percent reported through ProgressListener; either login result sets it to 100.
     */
    private int progress;
    private boolean connectionReady;
    /**
     * Created once per fragment instance and handed to MainActivity, which calls back into this
     * fragment through them.
     */
    private final SessionListener loginListener = new LoginCallback(this);
    private final LoadingListener progressListener = new ProgressListener(this);
    private final ConnectionCallback connectionListener = new ConnectionListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered on each view creation, so onConnected reaches this fragment instance.
        if(getActivity() != null){
            ((MainActivity) getActivity()).setConnectionCallback(connectionListener);
        }
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Finishes a navigation that goHome or LoginCallback deferred while the fragment was
        // detached or not resumed.
        if(pendingHomeNavigation) {
            pendingHomeNavigation = false;
            goHome();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved, goHome defers instead of showing the next screen.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        // Counted as resumed already here, so a login result arriving before onResume can navigate
        // at once.
        resumed = true;
        logoView = view.findViewById(R.id.logo_splash);
        logoView.setVisibility(View.INVISIBLE);
        loadingBar = view.findViewById(R.id.loading_splash);
        loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),R.color.newYellowBlock), PorterDuff.Mode.SRC_IN );
        footerLayout = view.findViewById(R.id.footer_splash);
        cmpInfoLayout = view.findViewById(R.id.cmpInfo_parent);
        loginLayout = view.findViewById(R.id.login);
        fbLoginButton = view.findViewById(R.id.fbLogIn_splashScreen);
        fbConsentText = view.findViewById(R.id.fbConsent);
        anonymousLoginButton = view.findViewById(R.id.anonymousLogIn_splashScreen);
        tncCheckbox = view.findViewById(R.id.tNcCheckbox);
        tncLink = view.findViewById(R.id.tNcLink);
        tncLink.setPaintFlags(tncLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tncParent = view.findViewById(R.id.tncParent_splash);
        tipText = view.findViewById(R.id.tip_splashScreen);

        tncLink.setOnClickListener(this::openTerms);


        anonymousLoginButton.setOnClickListener(this::onAnonymousLogin);

        // On first creation the logo appears after 200 ms with the enter animation and the login
        // check follows after 2000 ms. On restore both waits are skipped and checkAutoLogin runs
        // immediately.
        if (savedInstanceState == null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.splash_enter);
            // A Handler built without a looper uses the current thread's looper, here the main
            // thread that runs onViewCreated.
            new Handler().postDelayed(new DelayedLoginRunnable(this), 2000);
            new Handler().postDelayed(new LogoShowRunnable(this, anim), 200);
        } else {
            delayPassed = true;
            logoView.setVisibility(View.VISIBLE);
            checkAutoLogin();
        }

        // The shared SoundManager is loaded only if an earlier creation has not already done so.
        if(!SoundManager.getInstance().isLoaded()) {
            SoundManager.getInstance().load();
        }
    }

    /**
     * Posted 200 ms after first creation to start the logo animation and show the logo.
     */
    static class LogoShowRunnable implements Runnable {
        final Animation animation;
        final SplashFragment splash;

        LogoShowRunnable(SplashFragment splash,Animation animation){
            this.animation = animation;
            this.splash = splash;
        }

        @Override
        public void run() {
            splash.logoView.startAnimation(animation);
            splash.logoView.setVisibility(View.VISIBLE);
        }
    }

    static class DelayedLoginRunnable implements Runnable {
        final SplashFragment splash;

        DelayedLoginRunnable(SplashFragment splash){
            this.splash = splash;
        }

        @Override
        public void run() {
            // Set before the context check, so a later onConnected still sees the delay as over
            // even if this run found the fragment detached.
            splash.delayPassed = true;
            if(splash.getContext() == null){
                return;
            }
            if(splash.connectionReady){
                splash.checkAutoLogin();
            }
            else{
                // No connection yet: the login controls are swapped for the loading state (if
                // terms are accepted), and login waits for onConnected.
                splash.showLoadingState();
            }
        }
    }

    static class ConnectionListener implements ConnectionCallback {
        final SplashFragment splash;

        ConnectionListener(SplashFragment splash){
            this.splash = splash;
        }
        @Override
        public void onConnected() {
            // Recorded even when detached. If the delay has not passed yet, DelayedLoginRunnable
            // later sees the flag and runs checkAutoLogin.
            splash.connectionReady = true;
            if (splash.getContext() != null && splash.delayPassed) {
                splash.checkAutoLogin();
            }
        }
    }

    static class ProgressListener implements LoadingListener {
        final SplashFragment splash;

        ProgressListener(SplashFragment splash){
            this.splash = splash;
        }
        @Override
        public void onProgress(int percent) {
            // Records the percent only while attached and after onViewCreated has bound the views.
            if (splash.getContext() != null && splash.loadingBar != null) {
                splash.progress = percent;
            }
        }
    }

    /**
     * Switches to the loading state once the terms are accepted (until then the terms box and
     * login button stay). Login starts only when connected and the terms are already accepted.
     */
    private void checkAutoLogin(){
        boolean tncAccepted = AppUtils.hasAcceptedTerms(getActivity());
        showLoadingState();
        if (connectionReady && tncAccepted) {
            startFacebookLogin();
        }
    }

    private void startFacebookLogin(){
        if(getActivity() == null) return;
        ((MainActivity)getActivity()).setLoadingListener(progressListener);
        int loginType = UserSession.getInstance().getLoginType(((MainActivity)getActivity()).getCurrentUser());
        // Types 4 and 5 clear the stored "custom_tkn", prune saved server logins, log in to the
        // next server and start the time sync. Every other type goes through continueLogin.
        if (loginType == 4 || loginType == 5) {
            LocalStore.remove("custom_tkn");
            ((MainActivity)getActivity()).pruneServerLogins();
            ((MainActivity)getActivity()).loginToNextServer(loginListener);
            ServerTimeSync.getInstance().startSync(((MainActivity)getActivity()).getDatabaseRef().getDatabase());
        } else {
            continueLogin();
        }
    }

    /**
     * Both outcomes end on the home screen. Each sets progress to 100 and calls goHome, or sets
     * pendingHomeNavigation when detached.
     */
    class LoginCallback implements SessionListener {
        final SplashFragment splash;

        LoginCallback(SplashFragment splash){
            this.splash = splash;
        }
        @Override
        public void onFailed() {
            splash.progress = 100;
            if(splash.getContext() == null ||splash.getActivity() == null){
                // Detached: onResume performs the navigation later.
                splash.pendingHomeNavigation = true;
                return;
            }
            ((MainActivity)splash.getActivity()).dismissProgressDialog();
            int loginType = UserSession.getInstance().getLoginType(((MainActivity)splash.getActivity()).getCurrentUser());
            // connecting is cleared only when the login type is not 5.
            if (loginType != 5 && SplashFragment.this.connecting)
                splash.connecting = false;
            splash.goHome();
        }

        @Override
        public void onFinished(Player player) {
            splash.progress = 100;
            if(splash.getContext() == null){
                splash.pendingHomeNavigation = true;
                return;
            }
            if(splash.getActivity() != null)
                ((MainActivity)splash.getActivity()).dismissProgressDialog();
            UserSession.getInstance().getLoginType(((MainActivity)splash.getActivity()).getCurrentUser());
            splash.goHome();
        }
    }

    private void openTerms(View v){
        if(getActivity() != null){
            ((MainActivity) getActivity()).openTermsOfService();
        }
    }

    private void onAnonymousLogin(View v){
        // Proceeds when the box is checked now or AppPrefs already records acceptance, then saves
        // the acceptance so later taps pass without the checkbox.
        if(!tncCheckbox.isChecked() && !AppPrefs.getInstance().isTncAccepted()){
            ToastHelper.getInstance().showCustom(getString(R.string.tNcNonAgreementMsg), false);
            return;
        }
        AppPrefs.getInstance().setTncAccepted(true);
        startLogin();
    }

    /**
     * Starts MainActivity's login only for login types 6 or 1 or when there is no current user;
     * for any other type the tap does nothing. The listeners are registered before startLogin, so
     * its progress and result reach this fragment, and LoginCallback dismisses the "Connecting"
     * dialog.
     */
    private void startLogin(){
        if(getActivity() == null) return;
        int loginType = UserSession.getInstance().getLoginType(((MainActivity)getActivity()).getCurrentUser());
        if (loginType == 6 || loginType == 1 || ((MainActivity)getActivity()).getCurrentUser() == null) {
            connecting = true;
            ((MainActivity)getActivity()).setLoadingListener(progressListener);
            ((MainActivity)getActivity()).showProgressDialog("Connecting",false);
            ((MainActivity)getActivity()).setLoginCallback(loginListener);
            ((MainActivity)getActivity()).startLogin();
        }
    }

    private void continueLogin(){
        if(getActivity() != null) {
            ((MainActivity)getActivity()).setLoginCallback(loginListener);
            int loginType = UserSession.getInstance().getLoginType(((MainActivity)getActivity()).getCurrentUser());
            // Type 6 goes through MainActivity.continueLogin. Every other type calls startLogin.
            if (loginType == 6) {
                ((MainActivity)getActivity()).continueLogin();
            } else {
                ((MainActivity)getActivity()).startLogin();
            }
        }
    }

    /**
     * Runs only while the footer is GONE and grows its height from 0 to footerHeight_splash over
     * 200 ms. FooterHeightUpdater writes each value into the footer's LinearLayout params, so the
     * footer must sit in a LinearLayout.
     */
    private void animateFooterIn(){
        if(footerLayout.getVisibility() == View.GONE) {
            footerLayout.setVisibility(View.VISIBLE);
            int targetHeight = getResources().getDimensionPixelSize(R.dimen.footerHeight_splash);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new EaseInterpolator());
            valueAnimator.addUpdateListener(new FooterHeightUpdater(this));
            valueAnimator.start();
        }
    }

    static class FooterHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        final SplashFragment splash;

        FooterHeightUpdater(SplashFragment splash){
            this.splash = splash;
        }
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) splash.footerLayout.getLayoutParams();
            // The animated value is an Integer because the animator was built with ofInt.
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            splash.footerLayout.setLayoutParams(layoutParams);
        }
    }

    private void goHome(){
        // Deferred when detached or not resumed. onResume retries through pendingHomeNavigation.
        if(getContext() == null || getActivity() == null || !isAdded() || !resumed){
            pendingHomeNavigation = true;
            return;
        }
        ScreenRouter.getInstance().showScreen(getActivity(),1,true,"home",null);
    }

    /**
     * Returns without changes until the terms are accepted. After the first full run loginUiHidden
     * blocks repeats. Example: DelayedLoginRunnable and a later checkAutoLogin both call it, and
     * only the first call changes the views and starts the footer animation.
     */
    private void showLoadingState(){
        if(loginUiHidden || !AppUtils.hasAcceptedTerms(getActivity())) return;
        loginUiHidden = true;
        animateFooterIn();
        loginLayout.setVisibility(View.GONE);
        fbLoginButton.setVisibility(View.GONE);
        fbConsentText.setVisibility(View.GONE);
        fbLoginButton.clearAnimation();
        anonymousLoginButton.setVisibility(View.GONE);
        tncCheckbox.setVisibility(View.GONE);
        tncParent.setVisibility(View.GONE);
        tncLink.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        cmpInfoLayout.setVisibility(View.VISIBLE);
    }

}
