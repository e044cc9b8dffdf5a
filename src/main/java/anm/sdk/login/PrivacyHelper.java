/*
 * Offers static hooks for the privacy terms and the user agreement; both bodies are empty.
 */
package anm.sdk.login;

public class PrivacyHelper {
    public static void toPrivacy(){
        //隐私条款
    }

    public static void toAgreement(){
        //用户协议
    }
}
