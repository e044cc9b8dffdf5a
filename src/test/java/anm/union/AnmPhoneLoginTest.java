package anm.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.qualerio.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** anm phone login: refused by the code until the consent box is ticked; its links open anm's pages. */
@RunWith(RobolectricTestRunner.class)
public class AnmPhoneLoginTest {

    @Test
    public void phoneLoginNeedsConsentAndItsLinksOpenTheAgreements() throws Exception {
        AnmGame game = AnmGame.ready();
        int logins = AnmGame.sent("/AccountLogin/login").size();
        View screen = game.openLogin();
        AnmGame.click(screen, "bg_btn_phone");
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        AnmGame.type(screen, "bg_et_phone", phone);
        AnmGame.click(screen, "bg_btn_verify_code");
        Backend.waitFor(() -> !sms(phone).isEmpty());
        AnmGame.type(screen, "bg_et_code", sms(phone));

        AnmGame.click(screen, "bg_btn_enter");
        assertEquals("需要您同意《隐私协议》及《用户协议》，才能注册", ShadowToast.getTextOfLatestToast());
        AnmGame.click(screen, "tv_privacy");
        Intent privacy = shadowOf(game.activity).getNextStartedActivity();
        AnmGame.click(screen, "tv_agreement");
        Intent agreement = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://h5apis.sdkapi.example/Public/user_privacy.html "
                        + "https://h5apis.sdkapi.example/Public/user_agreement.html",
                privacy.getAction() + " " + privacy.getDataString() + " " + agreement.getDataString());

        AnmGame.click(screen, "checkBox");
        game.enter(screen);
        assertEquals(logins + 1, AnmGame.sent("/AccountLogin/login").size());
        assertEquals("SJ " + phone, game.params.get("login").get("source") + " " + game.params.get("login").get("nickname"));
    }

    static String sms(String phone) {
        try {
            return Backend.sms(phone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
