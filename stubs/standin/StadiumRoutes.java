// Stand-in backend paths of the smart stadium (a site's device games, paying one, the game records); not the real service.
// Seed: backend-stadium.json (stadiumSites, devices, games, gameRecords). Pay codes are the app's:
// 1 WeChat, 2 Alipay, 3 coin, 5 points. A paid game starts on the device, which reports its score into the records.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static standin.BackendServer.*;

final class StadiumRoutes {
    private static final Random DEVICE = new Random();

    static void register(BackendServer b) {
        b.onPaid("game", o -> {
            JsonObject g = b.row("games", "id", text(o, "refId"));
            JsonObject r = new JsonObject();
            r.addProperty("userId", text(o, "userId"));
            r.addProperty("game_name", text(g, "name"));
            r.addProperty("score", 60 + DEVICE.nextInt(41));
            r.addProperty("time", now());
            b.data.getAsJsonArray("gameRecords").add(r);
        });

        // The games of the site (siteId) in the store (storeID).
        b.route("other/api/game/queryGameList", true, (form, uid) -> {
            JsonObject site = b.row("stadiumSites", "id", require(form, "siteId", "缺少场地 siteId"));
            if (site == null || !text(site, "storeId").equals(str(form, "storeID"))) throw new ApiException(500, "该场地不在当前门店");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject g : b.rows("games", "siteId", text(site, "id"))) {
                out.add(obj("id", integer(g, "id"), "gameId", integer(g, "gameId"), "name", text(g, "name"), "img", b.url(text(g, "img")),
                        "video", b.url(text(g, "video")), "intro", text(g, "intro"), "cash", dbl(g, "cash"), "playCoin", dbl(g, "playCoin"),
                        "integral", integer(g, "integral"), "gameType", integer(g, "gameType"), "otherId", 0));
            }
            return out;
        });

        // Pays the game (configId) on the device (sutuId) of the site (spaceId); coin and points answer no PayInfo.
        b.route("other/api/game/payGame", true, (form, uid) -> {
            JsonObject g = b.row("games", "id", require(form, "configId", "缺少游戏 configId"));
            JsonObject d = b.row("devices", "id", require(form, "sutuId", "缺少设备 sutuId"));
            if (g == null || !text(g, "siteId").equals(str(form, "spaceId"))) throw new ApiException(500, "游戏不存在");
            if (d == null || !text(d, "siteId").equals(str(form, "spaceId"))) throw new ApiException(500, "设备不存在");
            String t = require(form, "type", "请选择支付方式");
            String method = t.equals("1") ? "wx" : t.equals("2") ? "ali" : t.equals("3") ? "wpCoin" : t.equals("5") ? "integral" : null;
            if (method == null) throw new ApiException(500, "不支持的支付方式");
            double amount = method.equals("wpCoin") ? dbl(g, "playCoin") : method.equals("integral") ? dbl(g, "integral") : dbl(g, "cash");
            JsonObject o = b.order(uid, "game", text(g, "id"), method, amount, text(g, "name"));
            return integer(o, "state") == 1 ? null : b.payInfo(o);
        });

        // The user's game records, newest first, paged (pageSize 10).
        b.route("v7/user_api/general/gameRecord", false, (form, uid) -> {
            List<JsonObject> mine = b.rows("gameRecords", "userId", require(form, "userId", "缺少用户 userId"));
            Collections.reverse(mine);
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject r : page(mine, form)) out.add(obj("game_name", text(r, "game_name"), "score", integer(r, "score"), "time", text(r, "time")));
            return out;
        });
    }
}
