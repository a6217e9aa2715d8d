package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a freshly installed backend holds: its settings, an editors account with three packs of
 * cards, one sponsored card, the sticker plans, a few pictures for the image search and the flag
 * types of the moderation service.
 */
final class Seed {
    private static final String[][] CARDS = {
            {"Sunrise or sunset?", "f6a04d", "ffd35c", "4b3b8f", "f08a5d"},
            {"Beach or mountains?", "5ec8e5", "f4e3b2", "4f7d5c", "e9eef2"},
            {"Coffee or tea?", "6f4e37", "d9b38c", "9bbf85", "f2f0e6"},
            {"Summer or winter?", "ffcf40", "ff7a45", "bfe3ff", "ffffff"},
            {"City or countryside?", "6c7a89", "f2c14e", "7fb069", "e6aa68"},
            {"Pizza or burgers?", "e4572e", "f3a712", "a0522d", "ffd166"},
            {"Rain or shine?", "7d8ca3", "c9d6df", "ffd93d", "ff9a3c"},
            {"Guitar or piano?", "a44a3f", "f6c28b", "1b1b1e", "f5f5f5"},
            {"Bike or skateboard?", "3a86ff", "ffbe0b", "8338ec", "fb5607"},
            {"Chocolate or vanilla?", "5d3a1a", "a47551", "fff3b0", "f3e9dc"},
            {"Lake or river?", "4a90a4", "b8dbd9", "386641", "a7c957"},
            {"Board games or video games?", "bc4749", "f2e8cf", "1d3557", "a8dadc"},
            {"Cats or dogs?", "8d99ae", "2b2d42", "d4a373", "faedcd"},
            {"Books or movies?", "3d5a80", "e0fbfc", "ee6c4d", "293241"},
            {"Morning run or evening walk?", "ffb4a2", "e5989b", "6d6875", "b5838d"},
            {"Sushi or tacos?", "f4a261", "e76f51", "2a9d8f", "e9c46a"},
            {"Pancakes or waffles?", "ffe8d6", "cb997e", "ddbea9", "6b705c"},
    };

    private Seed() {
    }

    static void fill(Store s) {
        Map<String, String> c = s.config;
        c.put("registrationSkipRecovery", "0");
        c.put("showEmailSignUp", "1");
        c.put("showContactsScreen", "1");
        c.put("showContactsShareScreenPostRegistration", "0");
        c.put("enableLocalDozensForNewUser", "1");
        c.put("enabledRecommendationCard", "1");
        c.put("enableCommentsAndroid", "1");
        c.put("androidEnabledDirectMessage", "1");
        c.put("androidEnableDailyDozenComments", "1");
        c.put("androidEnableCommunityFeedComments", "1");
        c.put("androidEnableFriendFeedComments", "1");
        c.put("androidEnableSingleCardComments", "1");
        c.put("androidEnableUserProfileComments", "1");
        c.put("androidEnableMyProfileComments", "1");
        c.put("androidAllowOpinionCardCreate", "1");
        c.put("androidShowShareOnAllCards", "1");
        c.put("myClassicCardShareMessage", "Vote on my card! [label] [link]");
        c.put("friendClassicCardShareMessage", "Vote on this card! [label] [link]");
        c.put("myProfileShareMessage", "Follow me and vote on my cards! [link]");
        c.put("friendProfileShareMessage", "Check out these cards! [link]");
        c.put("appShareMessage", "Vote on cards with me! [link]");
        c.put("myProfileShareScreenText", "Share your profile with your friends");
        c.put("adConfiguration", "[{\"provider\":\"ironsource\",\"keys\":[\"ironsource-app-key\"]}]");

        Store.User editors = s.newUser("editors");
        editors.fullname = "Editors";
        editors.verified = true;
        editors.avatar = picture(s, editors, "ff5765", "ffffff").url();
        s.defaultImage = picture(s, editors, "d9d9d9", "9e9e9e").url();

        long now = System.currentTimeMillis() / 1000;
        pack(s, editors, "Daily Dozen", topic(s, 1, "dailydozen", "Daily Dozen", "ff5765", "ffb199"), now - 3600, now + 30 * 86400, 0, 12);
        pack(s, editors, "Community", topic(s, 2, "communityfeed", "Community", "5ec8e5", "4f7dd9"), now - 3600, now + 365 * 86400, 12, 15);
        pack(s, editors, "Food", topic(s, 4, "food", "Food", "f4a261", "e76f51"), now - 3600, now + 7 * 86400, 15, 17);

        Store.Post ad = card(s, editors, new String[]{"Fresh juice or smoothie?", "ff9f1c", "2ec4b6", "e71d36", "fdfffc"});
        ad.isPublic = false;
        Store.Sponsored sp = new Store.Sponsored();
        sp.id = 1;
        sp.postId = ad.id;
        sp.topic = "*";
        sp.ctaText = "Learn more";
        sp.destination = "http://appsite.example/";
        for (String event : new String[]{"impression", "click"}) {
            Map<String, Object> pixel = new LinkedHashMap<>();
            pixel.put("id", (int) s.next("pixel", 1));
            pixel.put("sponsoredPostId", sp.id);
            pixel.put("event", event);
            pixel.put("pixelUrl", "https://api.appbackend.example/ad/pixel/" + pixel.get("id") + "?gaid={gaid}&idfa={idfa}");
            sp.pixels.add(pixel);
        }
        s.sponsored.add(sp);

        plan(s, "1", "stickers_10", "10", "0.99");
        plan(s, "2", "stickers_25", "25", "1.99");
        plan(s, "3", "stickers_unlimited", "-1", "4.99");

        String[][] pictures = {{"sunset sky orange", "f08a5d", "4b3b8f"}, {"ocean sea blue water", "1b98e0", "e8f1f2"},
                {"forest tree green nature", "2d6a4f", "95d5b2"}, {"city night lights", "22223b", "f2e94e"},
                {"flower pink spring", "ffafcc", "ffc8dd"}};
        for (String[] p : pictures) {
            Store.SearchImage img = new Store.SearchImage();
            img.id = s.next("searchImage", 1);
            img.keywords = p[0];
            img.blobId = picture(s, editors, p[1], p[2]).id;
            s.searchImages.add(img);
        }

        s.flagTypes.put(1, "Spam");
        s.flagTypes.put(2, "Offensive or abusive");
        s.flagTypes.put(3, "Harassment");
        s.flagTypes.put(4, "Something else");
    }

    private static Store.Blob picture(Store s, Store.User owner, String background, String disc) {
        return s.lazy(() -> Images.picture(Integer.parseInt(background, 16), Integer.parseInt(disc, 16)), "image/png", owner.id, "seed");
    }

    private static Store.Post card(Store s, Store.User owner, String[] card) {
        return s.addCard(owner.id, card[0], picture(s, owner, card[1], card[2]), picture(s, owner, card[3], card[4]));
    }

    private static Store.Topic topic(Store s, long id, String name, String displayName, String top, String bottom) {
        Store.Topic t = new Store.Topic();
        t.id = id;
        t.name = name;
        t.displayName = displayName;
        t.topColor = "#" + top;
        t.bottomColor = "#" + bottom;
        t.icon = picture(s, s.users.values().iterator().next(), top, bottom).url();
        return t;
    }

    private static void pack(Store s, Store.User owner, String name, Store.Topic topic, long start, long end, int from, int to) {
        Store.Pack p = new Store.Pack();
        p.id = s.next("pack", 1);
        p.name = name;
        p.topic = topic;
        p.startDate = start;
        p.endDate = end;
        for (int i = from; i < to; i++) {
            Store.Post post = card(s, owner, CARDS[i]);
            post.distributionId = p.id;
            p.postIds.add(post.id);
        }
        s.packs.add(p);
    }

    private static void plan(Store s, String id, String productId, String stickers, String price) {
        Store.Plan p = new Store.Plan();
        p.id = id;
        p.productId = productId;
        p.stickers = stickers;
        p.price = price;
        s.plans.add(p);
    }
}
