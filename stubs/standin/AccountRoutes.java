// Stand-in backend paths of the account screens (profile, avatar, cancellation); not the real service.
package standin;

import com.google.gson.JsonObject;

import static standin.BackendServer.require;
import static standin.BackendServer.str;

final class AccountRoutes {
    static void register(BackendServer b) {
        // Each given field (name, gender 1/2, birthday) replaces the user's; absent ones stay.
        b.route("account/api/appUser/updateInfo", true, (form, uid) -> {
            JsonObject u = b.users.get(uid);
            if (str(form, "name") != null) u.addProperty("name", str(form, "name"));
            if (str(form, "gender") != null) u.addProperty("sex", Integer.parseInt(str(form, "gender")));
            if (str(form, "birthday") != null) u.addProperty("birthday", str(form, "birthday"));
            return null;
        });

        // The image's address as the app hands it (no upload service here) becomes the avatar.
        b.route("account/api/useBenefit/uploadImage", true, (form, uid) -> {
            b.users.get(uid).addProperty("avatar", require(form, "userImage", "请选择图片"));
            return null;
        });

        // Removes the user and their sessions: a later login with that phone and password is refused.
        b.route("account/api/useBenefit/cancellation", true, (form, uid) -> {
            b.data.getAsJsonArray("users").remove(b.users.remove(uid));
            b.tokens.values().removeIf(uid::equals);
            return null;
        });
    }
}
