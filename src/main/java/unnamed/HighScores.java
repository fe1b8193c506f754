/*
 * Fetches the player's online place and score through a ScoreRequest, parses the reply, and caches
 * the name, score and place both in static fields and in the "ohi" record store. fetch starts the
 * request with this object as its listener. onEvent parses the result and reports to the caller's
 * listener. loadScores restores the cached values from storage.
 */
package unnamed;

import engine.EventListener;

public final class HighScores implements EventListener {
    public static boolean loaded = false;
    public static String playerName = "";
    public static int playerScore;
    public static int playerPlace;
    private static String pendingName;
    private ScoreRequest request;
    private EventListener listener;

    public HighScores() {
        playerName = "";
    }

    public final void fetch(String baseUrl, String name, EventListener callback) {
        listener = callback;
        pendingName = name;
        request = new ScoreRequest(baseUrl, false, this);
        request.start();
    }

    public final void cancel() {
        if (request != null) request.cancel();
    }

    public final void onEvent(int eventType, Object data) {
        // Event 4 carries the reply bytes in the form "place=<n>;score=<n>". For
        // "place=12;score=3400", placeStart+6 skips "place=" and gives 12, and scoreStart+7 skips
        // ";score=" and gives 3400. Any parse or storage failure reports event 5 to the caller
        // instead.
        if (eventType == 4) {
            try {
                String response = new String((byte[]) data);
                int placeStart = response.indexOf("place=");
                int scoreStart = response.indexOf(";score=");
                int place = Integer.parseInt(response.substring(placeStart + 6, scoreStart));
                int score = Integer.parseInt(response.substring(scoreStart + 7));

                // The stored name is the one passed to the most recent fetch, not anything read
                // from the reply.
                playerName = pendingName;
                playerScore = score;
                playerPlace = place;

                RecordStore rs = new RecordStore("ohi", false);
                rs.putString("sname", playerName);
                rs.putLong("sscore", playerScore);
                rs.putLong("splace", playerPlace);
                rs.save();
                rs.clear();

                loaded = true;
                listener.onEvent(6, null);
            } catch (Exception e) {
                listener.onEvent(5, null);
            }
        } else if (eventType == 3 || eventType == 5) {
            // Events 3 and 5 pass through to the caller unchanged; every other event type is
            // dropped.
            listener.onEvent(eventType, data);
        }

        // Clearing the request makes a later cancel a no-op once the reply has been handled.
        request = null;
    }

    public static void loadScores() {
        loaded = false;
        RecordStore rs = null;
        try {
            rs = new RecordStore("ohi", true);
            playerName = rs.getString("sname");
            playerScore = rs.getInt("sscore");
            playerPlace = rs.getInt("splace");
            loaded = true;
            rs.clear();
        } catch (Exception e) {
            // On failure the name and score are reset and loaded stays false, but playerPlace
            // keeps whatever value it held before.
            if (rs != null) rs.clear();
            playerName = "";
            playerScore = 0;
        }
    }
}
