/*
 * Drives a baseball scoreboard and count display from a single integer index. setMainView must run
 * first: it stores the root view, blanks innings five to nine and fetches the shared
 * FirstFragment. Each later draw(index) updates the inning scores, then the pitch-count text, the
 * ball, strike, out and base indicators, the oval marker, and the pitcher and hitter cards. Both
 * methods pick the first threshold the index passes, testing from the highest down. Cells a branch
 * does not touch keep whatever earlier calls wrote.
 */
package com.dalvezo.sportmediapoc;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvezo.sportmediapoc.info.FirstFragment;

public class Signboard{
    /**
     * Root view used for every lookup, in setScoreBoard and in bindInfoViews. It is null until
     * setMainView runs, so draw must not be called before it.
     */
    View content;
    /**
     * Receives the pitcher and hitter card updates from draw; it is fetched once, in setMainView.
     */
    FirstFragment firstFragment;

    /**
     * These stay null until bindInfoViews fills them. setBall, setStrike, setOut and setBase
     * assume they are set, and they are only reached from draw after its binding check.
     */
    private ImageView ivBall1;
    private ImageView ivBall2;
    private ImageView ivBall3;
    private ImageView ivStrike1;
    private ImageView ivStrike2;
    private ImageView ivOut1;
    private ImageView ivOut2;
    private View vBase1;
    private View vBase2;
    private View vBase3;
    private ImageView ivOval;
    private TextView tvInfoPitching;
    /**
     * This is the same object the oval view holds as its layout params, so draw edits the left and
     * top margins in place and keeps the right and bottom ones.
     */
    private ViewGroup.MarginLayoutParams ovalMarginParams;

    /**
     * Must precede draw and setScoreBoard, since both read content and draw also reads
     * firstFragment.
     */
    public void setMainView(View content) {
        this.content = content;
        init(content);
        firstFragment = FirstFragment.getInstance();
    }

    /**
     * Blanks only innings five to nine for both teams. Innings one to four and the R, H and E
     * totals keep their layout text until setScoreBoard writes them.
     */
    void init(View view) {
        ((TextView) view.findViewById(R.id.tvNYMScore5)).setText("-");
        ((TextView) view.findViewById(R.id.tvNYMScore6)).setText("-");
        ((TextView) view.findViewById(R.id.tvNYMScore7)).setText("-");
        ((TextView) view.findViewById(R.id.tvNYMScore8)).setText("-");
        ((TextView) view.findViewById(R.id.tvNYMScore9)).setText("-");

        ((TextView) view.findViewById(R.id.tvSFScore5)).setText("-");
        ((TextView) view.findViewById(R.id.tvSFScore6)).setText("-");
        ((TextView) view.findViewById(R.id.tvSFScore7)).setText("-");
        ((TextView) view.findViewById(R.id.tvSFScore8)).setText("-");
        ((TextView) view.findViewById(R.id.tvSFScore9)).setText("-");
    }

    /**
     * Overwrites just the cells the chosen branch names. For index 100 the 74 branch runs, writing
     * innings one to five and the totals R 2, H 5, E 0. A later index of 160 changes only NYM
     * inning five and the totals, to 2, 4, 7 and 1, and leaves every other cell. A negative index
     * changes nothing.
     */
    public void setScoreBoard(int index) {
        if (154 < index) {
            ((TextView) content.findViewById(R.id.tvNYMScore5)).setText("2");
            ((TextView) content.findViewById(R.id.tvNYMR)).setText("4");
            ((TextView) content.findViewById(R.id.tvNYMH)).setText("7");
            ((TextView) content.findViewById(R.id.tvNYME)).setText("1");
        } else if (74 < index) {
            ((TextView) content.findViewById(R.id.tvNYMScore1)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMScore2)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMScore3)).setText("1");
            ((TextView) content.findViewById(R.id.tvNYMScore4)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMScore5)).setText("0");
            ((TextView) content.findViewById(R.id.tvSFScore1)).setText("0");
            ((TextView) content.findViewById(R.id.tvSFScore2)).setText("1");
            ((TextView) content.findViewById(R.id.tvSFScore3)).setText("0");
            ((TextView) content.findViewById(R.id.tvSFScore4)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMR)).setText("2");
            ((TextView) content.findViewById(R.id.tvNYMH)).setText("5");
            ((TextView) content.findViewById(R.id.tvNYME)).setText("0");
        } else if (32 < index) {
            ((TextView) content.findViewById(R.id.tvNYMScore3)).setText("2");
        } else if (0 <= index) {
            ((TextView) content.findViewById(R.id.tvNYMR)).setText("2");
            ((TextView) content.findViewById(R.id.tvNYMH)).setText("5");
            ((TextView) content.findViewById(R.id.tvNYME)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMScore1)).setText("2");
            ((TextView) content.findViewById(R.id.tvNYMScore2)).setText("0");
            ((TextView) content.findViewById(R.id.tvNYMScore3)).setText("-");
            ((TextView) content.findViewById(R.id.tvNYMScore4)).setText("-");
            ((TextView) content.findViewById(R.id.tvNYMScore5)).setText("-");
            ((TextView) content.findViewById(R.id.tvSFScore1)).setText("0");
            ((TextView) content.findViewById(R.id.tvSFScore2)).setText("0");
            ((TextView) content.findViewById(R.id.tvSFScore3)).setText("-");
            ((TextView) content.findViewById(R.id.tvSFScore4)).setText("-");
        }
    }

    /**
     * Calls setScoreBoard with the same index, then runs at most one branch below; a negative
     * index still triggers binding but updates no indicator. Each branch sets only what it names.
     * For example, index 260 changes the text to P:83 and keeps whatever balls, strikes and oval
     * an earlier call showed.
     */
    public void draw(int index) {
        setScoreBoard(index);
        // The count, base, oval and pitch views are on the info page, which the pager builds after
        // setMainView, so they are bound from the root view on the first draw.
        if (tvInfoPitching == null) bindInfoViews();
        // Thresholds run from 258 down to 0 in one else-if chain, so the order must stay
        // descending. Moving a lower test above a higher one would make the higher range
        // unreachable.
        if (258 < index) {
            tvInfoPitching.setText("P:83");
        } else if (235 < index) {
            tvInfoPitching.setText("P:82");

            setBall(2);
            ivOval.setVisibility(View.VISIBLE);
            // Moves only the oval's left and top margins, to 190 and 225 here, on the shared
            // params object.
            ovalMarginParams.setMargins(190, 225, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
        } else if (215 < index) {
            tvInfoPitching.setText("P:81");
            setBall(1);
        } else if (200 < index) {
            tvInfoPitching.setText("P:80");

            setStrike(2);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(170, 220, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
        } else if (184 < index) {
            tvInfoPitching.setText("P:79");
            setStrike(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(173, 170, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
        } else if (175 < index) {
            // This range updates only the hitter card; the pitch text, count and oval stay as the
            // previous call left them.
            String[] info = {"25 David Freese", "0.292", "Walk", "0 FOR 1"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_david_freese, info);
        } else if (140 < index) {
            tvInfoPitching.setText("P:78");
            setBase(0);
            ivOval.setVisibility(View.GONE);
        } else if (125 < index) {
            String[] info = {"10 Justin Turner ", "0.221", "FLYOUT", "0 FOR 3"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_tasmani_grandal, info);
        } else if (110 < index) {
            // setBase(1) fills vBase1 alone. setBall(0) and setStrike(0) fall into their else
            // branches and reset every ball and strike indicator.
            setBase(1);
            tvInfoPitching.setText("P:77");
            setBall(0);
            setStrike(0);
            ivOval.setVisibility(View.GONE);
        } else if (79 < index) {
            tvInfoPitching.setText("P:76");
            setBall(2);
        } else if (74 < index) {
            tvInfoPitching.setText("P:75");
            setBase(0);
            setBall(1);
            setStrike(2);
            setOut(1);
            ivOval.setVisibility(View.GONE);
            // Pitcher arrays in draw carry five strings and hitter arrays four.
            String[] info = {"40 Madison Bumgarner", "3-3", "2.97", "63.2", "52"};
            firstFragment.setPitcherInfo(R.drawable.player_circle_p_madison_bumgarner, info);
            String[] info2 = {"14 Enrique Hernandez", "0.221", "FLYOUT", "0 FOR 3"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_enrique_hernandez, info2);
        } else if (67 < index) {
            tvInfoPitching.setText("P:02");
            ivOval.setVisibility(View.GONE);
        } else if (42 < index) {
            tvInfoPitching.setText("P:01");
            setBall(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(170, 220, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
        } else if (32 < index) {
            tvInfoPitching.setText("P:00");

            String[] info = {"60 Hunter Strickland", "3-5", "3.40", "45.0", "37"};
            firstFragment.setPitcherInfo(R.drawable.player_circle_p_hunter_strickland, info);
            String[] info2 = {"27 Matt Kemp", "0.287", "SINGLE", "1 FOR 1"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_matt_kemp, info2);

            // Code 4 fills vBase1 and vBase2 and clears vBase3.
            setBase(4);
            setBall(0);
            setStrike(0);
            setOut(1);
        } else if (23 < index) {
            tvInfoPitching.setText("P:14");
            setBase(0);
            setBall(0);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(110, 120, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
        } else if (8 < index) {
            tvInfoPitching.setText("P:13");
            setBase(0);
            setBall(0);
            setStrike(2);
            setOut(0);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(110, 120, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

            String[] info = {"44 Rich Hill", "3-3", "2.97", "63.2", "52"};
            firstFragment.setPitcherInfo(R.drawable.player_circle_p_rich_hill, info);
            String[] info2 = {"5 NICK HUNDLEY", "0.57", "GROUNDOUT, Strike Out", "0 FOR 3"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_nick_hundley, info2);
        } else if (0 <= index){
            tvInfoPitching.setText("P:12");
            setBase(0);
            setBall(0);
            setStrike(1);
            setOut(0);
            ivOval.setVisibility(View.GONE);

            String[] info = {"44 Rich Hill", "3-3", "2.97", "63.2", "52"};
            firstFragment.setPitcherInfo(R.drawable.player_circle_p_rich_hill, info);
            String[] info2 = {"5 NICK HUNDLEY", "0.57", "GROUNDOUT, Strike Out", "0 FOR 3"};
            firstFragment.setHitterInfo(R.drawable.player_circle_p_nick_hundley, info2);
        }
    }

    /**
     * Looks up every info-page view from content in one pass, casting by the id each view has in
     * the layout. tvInfoPitching is assigned last, so if an earlier lookup throws, draw's null
     * check retries the whole binding on the next call.
     */
    private void bindInfoViews() {
        ivBall1 = (ImageView) content.findViewById(R.id.ivBall1);
        ivBall2 = (ImageView) content.findViewById(R.id.ivBall2);
        ivBall3 = (ImageView) content.findViewById(R.id.ivBall3);
        ivStrike1 = (ImageView) content.findViewById(R.id.ivStrike1);
        ivStrike2 = (ImageView) content.findViewById(R.id.ivStrike2);
        ivOut1 = (ImageView) content.findViewById(R.id.ivOut1);
        ivOut2 = (ImageView) content.findViewById(R.id.ivOut2);
        vBase1 = content.findViewById(R.id.vBase1);
        vBase2 = content.findViewById(R.id.vBase2);
        vBase3 = content.findViewById(R.id.vBase3);
        ivOval = (ImageView) content.findViewById(R.id.ivOval);
        ovalMarginParams = (ViewGroup.MarginLayoutParams) ivOval.getLayoutParams();
        tvInfoPitching = (TextView) content.findViewById(R.id.tvInfoPitching);
    }

    /**
     * Maps a code to filled base views: 1 fills vBase1, 2 fills vBase2, 4 fills vBase1 and vBase2,
     * 5 fills vBase2 and vBase3, and 6 fills vBase1 and vBase3. Filled views get #FF7F3E and the
     * others #FEFEFE. Any other code, including 0 and 3, sets all three to #FEFEFE.
     */
    private void setBase(int index) {
        if (index == 1) {
            vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        } else if (index == 2) {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        } else if (index == 4) {
            vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        } else if (index == 5) {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));
        } else if (index == 6) {
            vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));
        } else {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        }
    }

    /**
     * Shows a count of n by giving the first n indicators ball1_p and the rest ball2_p. For 2,
     * ivBall1 and ivBall2 get ball1_p and ivBall3 gets ball2_p. Values outside 1 to 3, such as 0
     * or 4, reset all three to ball2_p.
     */
    private void setBall(int index) {
        if (index == 1) {
            ivBall1.setBackgroundResource(R.drawable.ball1_p);
            ivBall2.setBackgroundResource(R.drawable.ball2_p);
            ivBall3.setBackgroundResource(R.drawable.ball2_p);
        } else if (index == 2) {
            ivBall1.setBackgroundResource(R.drawable.ball1_p);
            ivBall2.setBackgroundResource(R.drawable.ball1_p);
            ivBall3.setBackgroundResource(R.drawable.ball2_p);
        } else if (index == 3) {
            ivBall1.setBackgroundResource(R.drawable.ball1_p);
            ivBall2.setBackgroundResource(R.drawable.ball1_p);
            ivBall3.setBackgroundResource(R.drawable.ball1_p);
        } else {
            ivBall1.setBackgroundResource(R.drawable.ball2_p);
            ivBall2.setBackgroundResource(R.drawable.ball2_p);
            ivBall3.setBackgroundResource(R.drawable.ball2_p);
        }
    }

    /**
     * Uses the same scheme as setBall over two indicators: 1 fills ivStrike1, 2 fills both, and
     * any other value sets both to ball2_p.
     */
    private void setStrike(int index) {
        if (index == 1) {
            ivStrike1.setBackgroundResource(R.drawable.ball1_p);
            ivStrike2.setBackgroundResource(R.drawable.ball2_p);
        } else if (index == 2) {
            ivStrike1.setBackgroundResource(R.drawable.ball1_p);
            ivStrike2.setBackgroundResource(R.drawable.ball1_p);
        } else {
            ivStrike1.setBackgroundResource(R.drawable.ball2_p);
            ivStrike2.setBackgroundResource(R.drawable.ball2_p);
        }
    }

    /**
     * Out indicators follow the strike scheme; any value other than 1 or 2 shows both as ball2_p.
     */
    private void setOut(int index) {
        if (index == 1) {
            ivOut1.setBackgroundResource(R.drawable.ball1_p);
            ivOut2.setBackgroundResource(R.drawable.ball2_p);
        } else if (index == 2) {
            ivOut1.setBackgroundResource(R.drawable.ball1_p);
            ivOut2.setBackgroundResource(R.drawable.ball1_p);
        } else {
            ivOut1.setBackgroundResource(R.drawable.ball2_p);
            ivOut2.setBackgroundResource(R.drawable.ball2_p);
        }
    }
}
