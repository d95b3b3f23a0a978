package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentActivity (Google's support library is not served):
 * ACRA's crash report dialog extends it, and ACRA loads that class when it is set up.
 */
public class FragmentActivity extends android.app.Activity {
}
