/*
 * Inherits all behavior from UnityPlayerNativeActivity unchanged.
 */
package jp.obdelor.a12017439;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
