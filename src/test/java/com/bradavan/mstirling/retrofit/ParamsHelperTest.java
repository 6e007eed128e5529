/*
 * Checks the parameter maps that ParamsHelper builds for login, registration and fences against
 * fixed values set before each test. setUp stores an app token and a current user with uid 42, so
 * the fence map's uid and token can be traced to their sources. Every map must carry the five
 * common keys and a sign that DtUtils.getSign recomputes over the map with sign and action
 * removed.
 */
package com.bradavan.mstirling.retrofit;

import com.bradavan.dtlite.DtUtils;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The maps the login, register and fence builders send, and their signs: a sign covers exactly
 * the keys put before it, that is everything but "sign" and "action".
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsHelperTest {

    private static final String SECRET = "YOUR_SIGN_SECRET";
    /**
     * Keys every builder must add; the login size check counts these five plus action, username,
     * password and sign, 9 in all.
     */
    private static final String[] COMMON_KEYS = {"productId", "mac", "version", "rtime", "platform"};

    @Before
    public void setUp() {
        // The stored token differs from the user's own token, so a test can tell which of the two
        // a builder used.
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "app_token", "stored-token");
        User user = new User();
        user.uid = "42";
        user.token = "user-token";
        App.getInstance().setCurrentUser(user);
    }

    private static void assertCommonFields(Map<String, String> params) {
        for (String key : COMMON_KEYS) {
            assertNotNull(key, params.get(key));
        }
        // platform must be "1", version digits only, and rtime exactly 13 digits, the width of a
        // millisecond epoch time.
        assertEquals("1", params.get("platform"));
        assertTrue(params.get("version").matches("\\d+"));
        assertTrue(params.get("rtime").matches("\\d{13}"));
    }

    private static void assertSignedWithoutAction(Map<String, String> params) {
        // The sign is recomputed over a copy, so the map under test keeps its own sign and action.
        Map<String, String> covered = new HashMap<>(params);
        covered.remove("sign");
        covered.remove("action");
        assertEquals(DtUtils.getSign(covered, SECRET), params.get("sign"));
    }

    @Test
    public void loginSignsCredentialsAndCommonFieldsWithoutToken() {
        Map<String, String> params = ParamsHelper.buildLoginParams("13800000000", "pass123");

        assertEquals("login", params.get("action"));
        assertEquals("13800000000", params.get("username"));
        assertEquals("pass123", params.get("password"));
        // Login carries no token at all, even though setUp stored one.
        assertFalse(params.containsKey("token"));
        assertCommonFields(params);
        assertEquals(COMMON_KEYS.length + 4, params.size());
        assertSignedWithoutAction(params);
    }

    @Test
    public void registerSignsCodeAndCodeType() {
        Map<String, String> params = ParamsHelper.buildRegisterParams("13800000000", "pass123", "654321", "1");

        assertEquals("bind_account", params.get("action"));
        assertEquals("654321", params.get("vcode"));
        assertEquals("1", params.get("vcode_type"));
        assertFalse(params.containsKey("token"));
        assertCommonFields(params);
        assertSignedWithoutAction(params);
    }

    @Test
    public void newFenceHasNoIdAndSignsUidTokenAndPlace() {
        // An empty id marks a new fence: the map gets no id key, and its action is add_fence.
        Map<String, String> params = ParamsHelper.buildSetFence("0123456789012345", "", "学校", "113.9", "22.5", "500");

        assertEquals("add_fence", params.get("action"));
        assertFalse(params.containsKey("id"));
        assertEquals("42", params.get("uid"));
        // The token comes from the stored preference "stored-token", not from the current user's
        // "user-token".
        assertEquals("stored-token", params.get("token"));
        assertEquals("0123456789012345", params.get("serial_no"));
        assertEquals("学校", params.get("name"));
        // The fourth argument must become longitude and the fifth latitude.
        assertEquals("113.9", params.get("longitude"));
        assertEquals("22.5", params.get("latitude"));
        assertEquals("500", params.get("radius"));
        assertCommonFields(params);
        assertSignedWithoutAction(params);
    }

    @Test
    public void editedFenceSignsItsId() {
        Map<String, String> params = ParamsHelper.buildSetFence("0123456789012345", "12", "家", "113.9", "22.5", "800");

        // A non-empty id is carried into the map and, like the other keys, covered by the sign.
        assertEquals("12", params.get("id"));
        assertSignedWithoutAction(params);
    }
}
