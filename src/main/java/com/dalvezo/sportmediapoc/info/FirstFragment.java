/*
 * Shows a scoreboard and pitcher and hitter cards inside a scroll view, and redraws them from a
 * position value passed to drawInfoScore. onCreateView inflates the layout and calls init, which
 * caches the widgets in fields and wires the tab and replay buttons. The setters and drawInfoScore
 * read those fields without null checks, so they need the view to exist first. Replay buttons
 * forward a clip index to the hosting MainActivity. enableScroll and disableScroll switch
 * scrolling and the two tab buttons together, and getInstance hands out one shared instance.
 */
package com.dalvezo.sportmediapoc.info;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvezo.sportmediapoc.MainActivity;
import com.dalvezo.sportmediapoc.R;

public class FirstFragment extends Fragment {
	private static final String TAG = "FirstFragment";
	/**
	 * Shared instance returned by getInstance; its widget fields point at whichever view it last
	 * created.
	 */
	private static FirstFragment mFirstFragment;
	private ViewGroup mView;

	// Score Info
	private ImageView ivBall1;
	private ImageView ivBall2;
	private ImageView ivBall3;
	private ImageView ivStrike1;
	private ImageView ivStrike2;
	private ImageView ivOut1;
	private ImageView ivOut2;
	private TextView tvInfoPitching;
	private View vBase1;
	private View vBase2;
	private View vBase3;
	private ImageView ivOval;
	/**
	 * Layout params of the oval, captured once in init; drawInfoScore places the oval by rewriting
	 * their left and top margins.
	 */
	private ViewGroup.MarginLayoutParams ovalMarginParams;

	// Pitcher Info
	private ImageView ivPersonImg1;
	private TextView tvInfoPersonName1;
	private TextView tvInfoPitcherInfo1;
	private TextView tvInfoPitcherInfo2;
	private TextView tvInfoPitcherInfo3;
	private TextView tvInfoPitcherInfo4;

	// Hitter Info
	private ImageView ivPersonImg2;
	private TextView tvInfoPersonName2;
	private TextView tvInfoHitterInfo1;
	private TextView tvInfoHitterInfo2;
	private TextView tvInfoHitterInfo3;

	/**
	 * rlPhoneInfo and rlPhoneReplay are toggled against each other by the tab buttons, while
	 * rlPhoneTab is only ever made visible, by goPhoneMoreInfo.
	 */
	private RelativeLayout rlPhoneTab;
	private RelativeLayout rlPhoneInfo;
	private RelativeLayout rlPhoneReplay;

	private Button btnReplay1, btnInfo2;

	private ImageButton btnReplayImg1,btnReplayImg2,btnReplayImg3,btnReplayImg4,btnReplayImg5,btnReplayImg6,btnReplayImg7;

	private NestedScrollView nestedScrollView;

	/**
	 * Creates the fragment on the first call and returns that same object afterwards, so every
	 * caller shares one fragment and its widget state.
	 */
	public static FirstFragment getInstance() {
		if(mFirstFragment == null) {
			mFirstFragment = new FirstFragment();
		}
		return mFirstFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in mView so init can look up children; it is not attached to the container here.
		mView = (ViewGroup)inflater.inflate(R.layout.info_first, container, false);

		nestedScrollView = (NestedScrollView)mView.findViewById(R.id.nested_scroll);
		// Nested scrolling starts off, and enableScroll is the only method here that turns it back
		// on.
		nestedScrollView.setNestedScrollingEnabled(false);

		// init reads mView, so it has to run after the inflate above.
		init();
		return mView;
	}

	/**
	 * Looks up each widget by id and stores it in a field; called before onCreateView it would
	 * dereference a null mView.
	 */
	public void init() {
		// Score Info
		vBase1 = mView.findViewById(R.id.vBase1);
		vBase2 = mView.findViewById(R.id.vBase2);
		vBase3 = mView.findViewById(R.id.vBase3);

		ivOval = (ImageView)mView.findViewById(R.id.ivOval);
		// The cast requires the oval's parent to give it margin-capable params, and drawInfoScore
		// relies on this object.
		ovalMarginParams = (ViewGroup.MarginLayoutParams)ivOval.getLayoutParams();

		tvInfoPitching = (TextView)mView.findViewById(R.id.tvInfoPitching);

		ivBall1 = (ImageView)mView.findViewById(R.id.ivBall1);
		ivBall2 = (ImageView)mView.findViewById(R.id.ivBall2);
		ivBall3 = (ImageView)mView.findViewById(R.id.ivBall3);

		ivStrike1 = (ImageView)mView.findViewById(R.id.ivStrike1);
		ivStrike2 = (ImageView)mView.findViewById(R.id.ivStrike2);

		ivOut1 = (ImageView)mView.findViewById(R.id.ivOut1);
		ivOut2 = (ImageView)mView.findViewById(R.id.ivOut2);

		// Pitcher Info
		ivPersonImg1 = (ImageView)mView.findViewById(R.id.ivPersonImg1);
		tvInfoPersonName1 = (TextView)mView.findViewById(R.id.tvInfoPersonName1);
		tvInfoPitcherInfo1 = (TextView)mView.findViewById(R.id.tvInfoPersonInfo1);
		tvInfoPitcherInfo2 = (TextView)mView.findViewById(R.id.tvInfoPersonInfo2);
		tvInfoPitcherInfo3 = (TextView)mView.findViewById(R.id.tvInfoPersonInfo3);
		tvInfoPitcherInfo4 = (TextView)mView.findViewById(R.id.tvInfoPersonInfo4);

		// Hitter Info
		ivPersonImg2 = (ImageView)mView.findViewById(R.id.ivPersonImg2);
		tvInfoPersonName2 = (TextView)mView.findViewById(R.id.tvInfoPersonName2);
		tvInfoHitterInfo1 = (TextView)mView.findViewById(R.id.tvInfoHitterInfo1);
		tvInfoHitterInfo2 = (TextView)mView.findViewById(R.id.tvInfoHitterInfo2);
		tvInfoHitterInfo3 = (TextView)mView.findViewById(R.id.tvInfoHitterInfo3);

		rlPhoneTab = (RelativeLayout)mView.findViewById(R.id.rlPhoneTab);
		rlPhoneInfo = (RelativeLayout)mView.findViewById(R.id.rlPhoneInfo);
		rlPhoneReplay = (RelativeLayout)mView.findViewById(R.id.rlPhoneReplay);

		btnReplay1 = (Button)mView.findViewById(R.id.btnReplay1);
		// The two tab buttons swap the info and replay panels, each click leaving exactly one of
		// them visible.
		btnReplay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlPhoneInfo.setVisibility(View.GONE);
				rlPhoneReplay.setVisibility(View.VISIBLE);
			}
		});
		btnInfo2 = (Button)mView.findViewById(R.id.btnInfo2);
		btnInfo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlPhoneInfo.setVisibility(View.VISIBLE);
				rlPhoneReplay.setVisibility(View.GONE);
			}
		});

		// Thumbnails map in reverse: button n asks for clip 8 - n, so btnReplayImg1 requests 7 and
		// btnReplayImg7 requests 1.
		btnReplayImg1 = (ImageButton)mView.findViewById(R.id.btnReplayImg1);
		btnReplayImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(7);
			}
		});
		btnReplayImg2 = (ImageButton)mView.findViewById(R.id.btnReplayImg2);
		btnReplayImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(6);
			}
		});
		btnReplayImg3 = (ImageButton)mView.findViewById(R.id.btnReplayImg3);
		btnReplayImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(5);
			}
		});
		btnReplayImg4 = (ImageButton)mView.findViewById(R.id.btnReplayImg4);
		btnReplayImg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(4);
			}
		});
		btnReplayImg5 = (ImageButton)mView.findViewById(R.id.btnReplayImg5);
		btnReplayImg5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(3);
			}
		});
		btnReplayImg6 = (ImageButton)mView.findViewById(R.id.btnReplayImg6);
		btnReplayImg6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(2);
			}
		});
		btnReplayImg7 = (ImageButton)mView.findViewById(R.id.btnReplayImg7);
		btnReplayImg7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneChangeVideo(1);
			}
		});

		Log.d(TAG, "init complete");
	}

	public void goPhoneMoreInfo() {
		// With no view yet the field is null and the call does nothing.
		if(rlPhoneTab != null) {
			rlPhoneTab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getActivity() returns null once the fragment is detached; instanceof is then false and the
	 * request is dropped. A NullPointerException from changeVideo is printed and swallowed.
	 */
	private void phoneChangeVideo(int index) {
		try {
			if(getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).changeVideo(index);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same guard as phoneChangeVideo, forwarding to goCameraMore instead.
	 */
	private void goPhoneMoreCamera() {
		try {
			if(getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).goCameraMore();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * strArray needs at least five entries, the name first and then four stat lines in order; a
	 * shorter array throws ArrayIndexOutOfBoundsException. init must have bound the widgets.
	 */
	public void setPitcherInfo(int resId, String[] strArray) {
		ivPersonImg1.setImageResource(resId);
		tvInfoPersonName1.setText(strArray[0]);
		tvInfoPitcherInfo1.setText(strArray[1]);
		tvInfoPitcherInfo2.setText(strArray[2]);
		tvInfoPitcherInfo3.setText(strArray[3]);
		tvInfoPitcherInfo4.setText(strArray[4]);
	}

	/**
	 * Same as setPitcherInfo for the hitter card, needing at least four entries.
	 */
	public void setHitterInfo(int resId, String[] strArray) {
		ivPersonImg2.setImageResource(resId);
		tvInfoPersonName2.setText(strArray[0]);
		tvInfoHitterInfo1.setText(strArray[1]);
		tvInfoHitterInfo2.setText(strArray[2]);
		tvInfoHitterInfo3.setText(strArray[3]);
	}

	// Updates the scoreboard and player cards to match the given playback position
	public void drawInfoScore(int duration) {
		// Thresholds are tested from highest down and only the first true one runs, so each branch
		// covers the range up to the next higher threshold; e.g. 220 fails 258 and 235, passes
		// 215, and shows P:81 with one ball. Each branch sets only some widgets, so the rest keep
		// whatever an earlier call left.
		if(258 < duration) {
			// Above 258 only the pitch label changes.
			tvInfoPitching.setText("P:83");

		} else if(235 < duration) {
			tvInfoPitching.setText("P:82");
			setBall(2);
			ivOval.setVisibility(View.VISIBLE);
			// Moves the oval through its left and top margins only; right and bottom are passed
			// back unchanged.
			ovalMarginParams.setMargins(190, 225, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

		} else if(215 < duration) {
			tvInfoPitching.setText("P:81");
			setBall(1);

		} else if(200 < duration) {
			tvInfoPitching.setText("P:80");
			setStrike(2);
			ivOval.setVisibility(View.VISIBLE);
			ovalMarginParams.setMargins(170, 220, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

		} else if(184 < duration) {
			tvInfoPitching.setText("P:79");
			setStrike(1);
			ivOval.setVisibility(View.VISIBLE);
			ovalMarginParams.setMargins(173, 170, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

		} else if(175 < duration) {
			// This range swaps only the hitter card, leaving pitcher, counts and label from
			// earlier calls.
			String persons[] = new String[]{"25 David Freese", "0.292", "Walk", "0 FOR 1"};
			setHitterInfo(R.drawable.player_circle_p_david_freese, persons);

		} else if(140 < duration) {
			tvInfoPitching.setText("P:78");
			setBase(0);
			ivOval.setVisibility(View.GONE);

		} else if(125 < duration) {
			String persons[] = new String[]{"10 Justin Turner ", "0.221", "FLYOUT", "0 FOR 3"};
			setHitterInfo(R.drawable.player_circle_p_tasmani_grandal, persons);

		} else if(110 < duration) {
			setBase(1);
			tvInfoPitching.setText("P:77");
			setBall(0);
			setStrike(0);
			ivOval.setVisibility(View.GONE);

		} else if(79 < duration) {
			tvInfoPitching.setText("P:76");
			setBall(2);

		} else if(74 < duration) {
			// Resets bases and counts and loads both player cards, so entering this range redraws
			// most of the board at once.
			tvInfoPitching.setText("P:75");
			setBase(0);
			setBall(1);
			setStrike(2);
			setOut(1);
			ivOval.setVisibility(View.GONE);
			String persons1[] = new String[]{"40 Madison Bumgarner", "3-3", "2.97","63.2","52"};
			setPitcherInfo(R.drawable.player_circle_p_madison_bumgarner, persons1);
			String persons2[] = new String[]{"14 Enrique Hernandez", "0.221", "FLYOUT", "0 FOR 3"};
			setHitterInfo(R.drawable.player_circle_p_enrique_hernandez, persons2);

		} else if(67 < duration) {
			tvInfoPitching.setText("P:02");
			ivOval.setVisibility(View.GONE);

		} else if(42 < duration) {
			tvInfoPitching.setText("P:01");
			setBall(1);
			ivOval.setVisibility(View.VISIBLE);
			ovalMarginParams.setMargins(170, 220, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

		} else if(32 < duration) {
			tvInfoPitching.setText("P:00");
			String persons1[] = new String[]{"60 Hunter Strickland", "3-5", "3.40","45.0","37"};
			setPitcherInfo(R.drawable.player_circle_p_hunter_strickland, persons1);
			String persons2[] = new String[]{"27 Matt Kemp", "0.287", "SINGLE", "1 FOR 1"};
			setHitterInfo(R.drawable.player_circle_p_matt_kemp, persons2);
			// setBase(4) lights bases 2 and 3.
			setBase(4);
			setBall(0);
			setStrike(0);
			setOut(1);

		} else if(23 < duration) {
			tvInfoPitching.setText("P:14");
			setBase(0);
			setBall(0);
			setStrike(0);
			setOut(1);
			ivOval.setVisibility(View.VISIBLE);
			ovalMarginParams.setMargins(110, 120, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);

		} else if(8 < duration) {
			tvInfoPitching.setText("P:13");
			setBase(0);
			setBall(0);
			setStrike(2);
			setOut(0);
			ivOval.setVisibility(View.VISIBLE);
			ovalMarginParams.setMargins(110, 120, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
			String persons1[] = new String[]{"44 Rich Hill", "3-3", "2.97","63.2","52"};
			setPitcherInfo(R.drawable.player_circle_p_rich_hill, persons1);
			String persons2[] = new String[]{"5 NICK HUNDLEY", "0.57", "GROUNDOUT, Strike Out", "0 FOR 3"};
			setHitterInfo(R.drawable.player_circle_p_nick_hundley, persons2);

		} else if(0 <= duration) {
			tvInfoPitching.setText("P:12");
			setBase(0);
			setBall(0);
			setStrike(1);
			setOut(0);
			ivOval.setVisibility(View.GONE);
			String persons1[] = new String[]{"44 Rich Hill", "3-3", "2.97","63.2","52"};
			setPitcherInfo(R.drawable.player_circle_p_rich_hill, persons1);
			String persons2[] = new String[]{"5 NICK HUNDLEY", "0.57", "GROUNDOUT, Strike Out", "0 FOR 3"};
			setHitterInfo(R.drawable.player_circle_p_nick_hundley, persons2);
		}
	}

	/**
	 * num picks a fixed pattern: 1 lights base 1, 2 base 2, 3 bases 1 and 3, 4 bases 2 and 3, each
	 * lit one painted #FF7F3E; any other value, including 0, paints all three #FEFEFE.
	 */
	private void setBase(int num) {
		if(num == 1) {
			vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
			vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));

		} else if(num == 2) {
			vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
			vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));

		} else if(num == 3) {
			vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
			vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));

		} else if(num == 4) {
			vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
			vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));

		} else {
			vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
			vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
		}
	}

	/**
	 * Values 1 to 3 give that many leading ball1 backgrounds and ball2 for the rest, e.g. 2 gives
	 * ball1, ball1, ball2; any other value, including 0, resets all three to ball2.
	 */
	private void setBall(int num) {
		if(num == 1) {
			ivBall1.setBackgroundResource(R.drawable.ball1);
			ivBall2.setBackgroundResource(R.drawable.ball2);
			ivBall3.setBackgroundResource(R.drawable.ball2);

		} else if(num == 2) {
			ivBall1.setBackgroundResource(R.drawable.ball1);
			ivBall2.setBackgroundResource(R.drawable.ball1);
			ivBall3.setBackgroundResource(R.drawable.ball2);

		} else if(num == 3) {
			ivBall1.setBackgroundResource(R.drawable.ball1);
			ivBall2.setBackgroundResource(R.drawable.ball1);
			ivBall3.setBackgroundResource(R.drawable.ball1);

		} else {
			ivBall1.setBackgroundResource(R.drawable.ball2);
			ivBall2.setBackgroundResource(R.drawable.ball2);
			ivBall3.setBackgroundResource(R.drawable.ball2);
		}
	}

	/**
	 * Same scheme over two indicators: 1 or 2 fill that many, anything else clears both.
	 */
	private void setStrike(int num) {
		if(num == 1) {
			ivStrike1.setBackgroundResource(R.drawable.ball1);
			ivStrike2.setBackgroundResource(R.drawable.ball2);

		} else if(num == 2) {
			ivStrike1.setBackgroundResource(R.drawable.ball1);
			ivStrike2.setBackgroundResource(R.drawable.ball1);

		} else {
			ivStrike1.setBackgroundResource(R.drawable.ball2);
			ivStrike2.setBackgroundResource(R.drawable.ball2);
		}
	}

	/**
	 * Identical scheme to setStrike, applied to the out indicators.
	 */
	private void setOut(int num) {
		if(num == 1) {
			ivOut1.setBackgroundResource(R.drawable.ball1);
			ivOut2.setBackgroundResource(R.drawable.ball2);

		} else if(num == 2) {
			ivOut1.setBackgroundResource(R.drawable.ball1);
			ivOut2.setBackgroundResource(R.drawable.ball1);

		} else {
			ivOut1.setBackgroundResource(R.drawable.ball2);
			ivOut2.setBackgroundResource(R.drawable.ball2);
		}
	}

	/**
	 * Turns nested and smooth scrolling back on and makes the tab buttons clickable; each field is
	 * null checked, so a call before onCreateView does nothing.
	 */
	public void enableScroll() {
		if(nestedScrollView != null) {
			ViewCompat.setNestedScrollingEnabled(nestedScrollView, true);
			nestedScrollView.setSmoothScrollingEnabled(true);
		}
		if(btnReplay1 != null) {
			btnReplay1.setClickable(true);
		}
		if(btnInfo2 != null) {
			btnInfo2.setClickable(true);
		}
	}

	public void disableScroll() {
		if(nestedScrollView != null) {
			// Scrolls to the top before locking, so the locked view rests at position 0 rather
			// than wherever it stopped.
			nestedScrollView.scrollTo(0, 0);
			nestedScrollView.setNestedScrollingEnabled(false);
			nestedScrollView.setSmoothScrollingEnabled(false);
		}

		if(btnReplay1 != null) {
			btnReplay1.setClickable(false);
		}
		if(btnInfo2 != null) {
			btnInfo2.setClickable(false);
		}
	}
}
