/*
 * Builds model fixtures for tests from fixed placeholder strings, with ids taken from shared
 * static counters or from random numbers. The counters are never reset here, so ids and scores
 * keep rising across every call in the same process. The random helpers return values from min up
 * to but not including max, which fixes the ranges for image sizes, colour channels and ids.
 * Random PNG files of noise and printable random strings are also provided.
 */
package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.model.AppProfile;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.ConnectionGuide;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.model.UserAccount;
import com.sydato.android.rest.util.RestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TestHelpers {

    /**
     * Used as both created and updated time for posts and comments, so these fixtures have
     * identical timestamps.
     */
    public static String sDateStringTest = "2016-02-05T01:45:19.577912Z";
    /**
     * Each createPost call takes the next id, so posts get 1, 2, 3 and so on in call order.
     */
    public static int sNextPostId = 1;
    public static int sNextLikeId = 1;
    public static float sNextScore = 1f;

    /**
     * The map's two keys, "email" and "password", become the fields of the JSON object.
     */
    public static JsonObject createCredentialsObject(String email, String password) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);

        return RestUtil.jsonObjectFromMap(credentials);
    }

    /**
     * Each call builds new objects, so changing one author never affects another.
     */
    public static AttendeeConnection createAuthor() {
        AppProfile appProfile = new AppProfile(
                "company",
                "position",
                "contactEmail",
                "website"
        );

        AttendeeConnection author = new AttendeeConnection();
        author.setId("1");
        author.setIdLegacy("idLegacy");
        author.setFirstName("first");
        author.setLastName("last");
        author.setAvatar("avatar");
        author.setAppProfile(appProfile);

        return author;
    }

    public static User createUser() {
        AppProfile appProfile = new AppProfile(
                "company",
                "position",
                "contactEmail",
                "website"
        );
        User user = new User();
        user.setPhoneNumber("1234567890");
        // Gives a value from 0 up to Integer.MAX_VALUE - 1.
        user.setUpdated(randomInt(Integer.MAX_VALUE));
        user.setIdLegacy("legacyId");
        user.setFirstName("first");
        user.setAppProfile(appProfile);
        user.setGender("zebra");
        user.setCover("cover");
        user.setEmail("email@example.com");
        user.setHeadline("headline");
        List<UserAccount> userAccounts = new ArrayList<>();
        userAccounts.add(createUserAccount());
        user.setUserAccountList(userAccounts);
        user.setAvatar("avatar");
        user.setLastName("last");
        user.setId("id");
        return user;
    }

    public static UserAccount createUserAccount() {
        UserAccount userAccount = new UserAccount();
        userAccount.setId((long) randomInt(Integer.MAX_VALUE));
        userAccount.setEmail("email@example.com");
        userAccount.setName("provider");
        userAccount.setProfileLink("link");
        userAccount.setProfilePicture("pic");
        userAccount.setUrl("url");
        userAccount.setScreenName("screenname");
        userAccount.setUuid("uuid");
        return userAccount;
    }

    public static Attendee createAttendee() {
        AppProfile appProfile = new AppProfile(
                "company",
                "position",
                "contactEmail",
                "website"
        );

        Attendee attendee = new Attendee();
        attendee.setIdLegacy("idLegacy");
        attendee.setFirstName("first");
        attendee.setLastName("last");
        attendee.setAvatar("avatar");
        attendee.setAppProfile(appProfile);

        return attendee;
    }

    public static AttendeeConnection createAttendeeConnection() {
        AppProfile appProfile = new AppProfile(
                "company",
                "position",
                "contactEmail",
                "website"
        );

        AttendeeConnection attendee = new AttendeeConnection();
        attendee.setIdLegacy("idLegacy");
        attendee.setFirstName("first");
        attendee.setLastName("last");
        attendee.setAvatar("avatar");
        attendee.setAppProfile(appProfile);

        return attendee;
    }

    public static ConnectionGuide createConnectionGuide() {
        ConnectionGuide connectionGuide = new ConnectionGuide();
        connectionGuide.setId("1");
        connectionGuide.setName("connection guide");
        return connectionGuide;
    }

    public static Connection createConnection() {
        Connection connection = new Connection();
        connection.setId(1L);
        connection.setUser1(createAttendeeConnection());
        connection.setUser2(createAttendeeConnection());
        connection.setConnectionGuide(createConnectionGuide());
        return connection;
    }

    public static Invitation createInvitation() {
        Invitation invitation = new Invitation();
        invitation.setId(1L);
        invitation.setInviter(createAttendeeConnection());
        invitation.setInvitee(createAttendeeConnection());
        invitation.setConnectionGuide(createConnectionGuide());
        return invitation;
    }

    public static Comment createComment() {
        // index lies from 0 to 99 and sets the id, text suffix, like count, uuid and object id at
        // once; two comments share all of these about one time in a hundred.
        int index = (int) (Math.random() * 100);

        Comment comment = new Comment();
        comment.setId(index);
        comment.setAuthor(createAuthor());
        comment.setText("comment" + index);
        comment.setCreatedAt(sDateStringTest);
        comment.setLikeCount(index);
        comment.setContentType("comment.comment");
        comment.setLastUpdated(sDateStringTest);
        comment.setUuid(String.valueOf(index));
        comment.setObjectId(index);

        return comment;
    }

    public static Post createPost() {
        Post post = new Post();
        // Post-increment hands out the current value, so the first post gets id 1 and the score
        // starts at 1.0 in the same way.
        post.setId(sNextPostId++);
        post.setAuthor(createAuthor());
        post.setText("text");
        post.setCreatedAt(sDateStringTest);
        post.setLikeCount(1);
        post.setCardType("comment");
        post.setScore(sNextScore++);

        // Generate a random number of comments between 0 and 4
        List<Comment> comments = new ArrayList<>();
        // Truncating Math.random() * 5 gives 0 to 4 comments.
        int numComments = (int) (Math.random() * 5);
        for (int i=0; i < numComments; i++) {
            comments.add(createComment());
        }
        post.setComments(comments);

        return post;
    }

    public static Like createLike() {
        Like like = new Like();
        // Each like takes two counter values: the first gets id 1 and objectId 2, and the second
        // gets 3 and 4.
        like.setId(sNextLikeId++);
        like.setObjectId(sNextLikeId++);
        like.setContentType((NaturalKey.ContentType)
                NaturalKey.sContentTypeMap.keySet().toArray()[(int) (Math.random() * 100) % 4]);
        like.setEdited((long) (Math.random() * 100));
        // The product lies in [0, 2), so the int cast gives 0 or 1, and liked is true about half
        // the time.
        like.setLiked((int) (Math.random() * 100 % 2) == 0);
        return like;
    }

    public static File generateRandomImage() {
        // Width ranges from 640 to 1919 and height from 480 to 1079, since the maximum is
        // excluded.
        int w = randomInt(1920, 640);
        int h = randomInt(1080, 480);

        int color;
        Bitmap bm;
        File file = null;
        bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Every pixel gets its own random ARGB colour, including alpha, so the image is
        // incompressible noise with up to about two million setPixel calls.
        for (int x=0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                color = randomColor();
                bm.setPixel(x, y, color);
            }
        }

        try {
            // Created in the default temporary directory; if that creation fails, the method
            // returns null.
            file = File.createTempFile("image", ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static int randomColor() {
        // Each channel is in the range 0 to 255, because randomInt excludes its maximum.
        int red = randomInt(256);
        int green = randomInt(256);
        int blue = randomInt(256);
        int alpha = randomInt(256);
        return Color.argb(alpha, red, green, blue);
    }

    public static int randomInt(int max) {
        return randomInt(max, 0);
    }

    /**
     * The maximum comes first. Math.random() scaled by (max - min) and shifted by min gives a
     * value from min to max - 1; for example, randomInt(1920, 640) returns 640 to 1919. If max
     * equals min, it always returns min.
     */
    public static int randomInt(int max, int min) {
        return (int) (Math.random()*(max-min)+min);
    }

    public static String randomString(int length) {
        Random r = new Random();
        int code;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // Printable ASCII only: codes 32 to 126.
            code = r.nextInt(127-32) + 32;
            sb.append(String.valueOf((char) code));
        }

        return sb.toString();
    }

    /**
     * InterruptedException is caught and printed, so the thread's interrupt flag is left cleared
     * and the caller continues as if the sleep had finished.
     */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
