/*
 * Reads MainActivity's visible state back as strings for assertions and reports: a view's text, a
 * background's drawable resource, and a full description. describe gathers the camera label, the
 * time, the seek bar, both score rows, the info panel and every player into one multi-line text.
 * The phone's player list and the second-display view are read from the activity's private fields
 * by reflection. Either may be null, and a null one is left out of the report.
 */
package com.dalvezo.sportmediapoc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What a person would read on MainActivity's screen, as text. */
final class Screen {
    /**
     * Only static helpers, so no instances are made.
     */
    private Screen() {
    }

    static String text(View root, int id) {
        // The view must exist under root and be a TextView, or this throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource behind a view's background, or 0. */
    static int backgroundRes(View view) {
        Drawable drawable = view.getBackground();
        // 0 stands for a view with no background at all.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The name of the drawable resource behind a view's background, or "-". */
    static String background(View root, int id) {
        int resId = backgroundRes(root.findViewById(id));
        // getResourceEntryName gives the bare name without package or type, such as
        // pager_circle_select for a selected pager dot.
        return resId == 0 ? "-" : root.getResources().getResourceEntryName(resId);
    }

    static String describe(MainActivity activity) {
        View root = activity.findViewById(android.R.id.content);
        StringBuilder out = new StringBuilder();
        out.append("Camera: ").append(text(root, R.id.tvCameraLogo)).append('\n');
        out.append("Time: ").append(text(root, R.id.tvDuration))
                .append("  seek bar: ").append(((SeekBar) root.findViewById(R.id.seekBar)).getProgress()).append('\n');
        // The first row lists nine innings and then three totals cells; the second row lists only
        // the nine innings.
        int[] nym = {R.id.tvNYMScore1, R.id.tvNYMScore2, R.id.tvNYMScore3, R.id.tvNYMScore4, R.id.tvNYMScore5,
                R.id.tvNYMScore6, R.id.tvNYMScore7, R.id.tvNYMScore8, R.id.tvNYMScore9, R.id.tvNYMR, R.id.tvNYMH, R.id.tvNYME};
        int[] sf = {R.id.tvSFScore1, R.id.tvSFScore2, R.id.tvSFScore3, R.id.tvSFScore4, R.id.tvSFScore5,
                R.id.tvSFScore6, R.id.tvSFScore7, R.id.tvSFScore8, R.id.tvSFScore9};
        out.append("NYM:");
        for (int id : nym) out.append(' ').append(text(root, id));
        out.append("\nSF: ");
        for (int id : sf) out.append(' ').append(text(root, id));
        out.append('\n');
        // The info panel is written only when the layout holds tvInfoPitching, so a layout without
        // it still gets a description.
        if (root.findViewById(R.id.tvInfoPitching) != null) {
            out.append("Info: ").append(text(root, R.id.tvInfoPitching))
                    .append("  balls ").append(background(root, R.id.ivBall1)).append(',').append(background(root, R.id.ivBall2))
                    .append(',').append(background(root, R.id.ivBall3))
                    .append("  strikes ").append(background(root, R.id.ivStrike1)).append(',').append(background(root, R.id.ivStrike2))
                    .append("  outs ").append(background(root, R.id.ivOut1)).append(',').append(background(root, R.id.ivOut2)).append('\n');
            out.append("Pitcher: ").append(text(root, R.id.tvInfoPersonName1))
                    .append("  hitter: ").append(text(root, R.id.tvInfoPersonName2)).append('\n');
        }
        List<CustomMediaPlayer> players = ReflectionHelpers.getField(activity, "mediaPlayerList");
        if (players != null) {
            // Phone players are labelled by their index, as Player 0 to Player 2.
            for (int i = 0; i < players.size(); i++) player(out, "Player " + i, players.get(i));
        }
        ExternalView external = ReflectionHelpers.getField(activity, "externalView");
        if (external != null) {
            // Second-display players are labelled by their tag instead, and a null one is skipped.
            for (CustomMediaPlayer player : new CustomMediaPlayer[] {external.mainMediaPlayer, external.pipPlayer}) {
                if (player != null) player(out, "Second display player " + player.getTag(), player);
            }
        }
        return out.toString();
    }

    private static void player(StringBuilder out, String name, CustomMediaPlayer player) {
        // Writes one line per player: name, state, position in ms and data source.
        out.append(name).append(": ").append(player.getState()).append(" at ").append(player.getCurrentPosition())
                .append(" ms, ").append(player.getDataSource()).append('\n');
    }
}
