/*
 * Shows one news item that carries video links. It first looks for a stored copy of the item by id
 * and otherwise fetches it from the server. It then binds the image, title, HTML body, one
 * download/play row per link, vote counts and a paged comment list. The activity is itself the
 * callback for the first fetch: onRequestStart shows the loading dialog, and onResponse parses the
 * item and calls showNews. Sending a comment, loading comment pages and voting each use their own
 * anonymous callback that toggles its own progress view. The database helper is taken lazily and
 * released in onDestroy. The item is kept in the saved state, so a recreated activity redraws it
 * without a lookup or a fetch.
 */
package com.soldelin.news;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.DialogHandler;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.util.AppUtils;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.VoteCounts;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.VideoLink;

import java.sql.SQLException;
import java.util.List;

public class VideoDetails extends BaseActivity implements DatabaseHelperProvider,
		com.soldelin.news.api.ResponseCallback, DialogHandler {
	/**
	 * The item on screen. It starts as the extra passed in, is replaced by the stored copy or by
	 * the parsed server result, and is serialized in onSaveInstanceState.
	 */
	private News news;
	private LoadingDialog progressDialog;
	private ActionBar actionBar;
	private LinearLayout mainLayout;
	/**
	 * Number of comment pages loaded so far, which sets the next request's offset. It starts at 0
	 * and only grows after a successful page, so with a page size of 10 the third successful
	 * request asks for offset 20.
	 */
	private int commentPage;
	public int pageCount = 0;
	/**
	 * Created on first use by getDatabaseHelper; onDestroy releases it and sets it back to null.
	 */
	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		com.b.a.a.b.g tracker = ((WorldcupApplication) getApplication())
				.getTracker(WorldcupApplication.TrackerType.APP_TRACKER);
		tracker.a("VideoDetails");
		tracker.a(new com.b.a.a.b.d.a_2().a());
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#ff9700")));
		progressDialog = new LoadingDialog(this, R.drawable.ball);
		// A fresh launch reads the item from the "video" extra, while a recreation restores it
		// from the "video_content" key written in onSaveInstanceState.
		if (savedInstanceState == null) {
			news = (News) this.getIntent().getExtras()
					.getSerializable("video");
			// Prefer the locally stored copy; fall back to the server.
			try {
				// Looks the item up by its nid. A hit is a copy written by an earlier showNews, so
				// it is shown straight away and the return skips the network fetch.
				News storedNews = getDatabaseHelper().getNewsDao().queryForId(
						news.getNid());
				if (storedNews != null) {
					news = storedNews;
					showNews();
					return;
				}
			} catch (SQLException e) {
				// A database error only gets logged, and control falls through to the server
				// fetch.
				e.printStackTrace();
			}
			// The result arrives in this activity's onResponse, and progress is shown through
			// onRequestStart.
			ApiClient.getInstance().fetchNews(news, this);

		} else {
			news = (News) savedInstanceState.getSerializable("video_content");
			showNews();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.popup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow acts like Back, and the badge item opens the share chooser.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.badge:
			shareNews();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Detaches drawable callbacks and child views so the hierarchy can be collected.
	private void unbindViews(View view) {

		// Clearing the drawable's callback stops the background from keeping a reference back to
		// its view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Children are unbound depth-first before their parent empties itself.
		if (view instanceof ViewGroup) {
			int size = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < size; i++) {
				unbindViews(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws if it is called, so
			// adapter-backed groups keep their children.
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();

			}
		}
	}

	public void bindViews() {
		// Without an item nothing is bound, and only an error toast appears.
		if (news != null) {

			final View commentProgress = findViewById(R.id.comment_progress);
			mainLayout = (LinearLayout) findViewById(R.id.main_layout);
			ImageView imgMain = (ImageView) findViewById(R.id.news_image);
			// The thumbnail loads asynchronously, with no_image as the placeholder and fallback.
			ImageLoader.getInstance().displayImage(news.getThumbnail(), imgMain,
					AppUtils.displayOptions(R.drawable.no_image));
			TextView title = (TextView) findViewById(R.id.follower_box_title);
			title.setTypeface(AppUtils.getTitleTypeface());

			imgMain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the main image plays only the first link in the collection's
					// iteration order. With no links the tap does nothing.
					if (news.getVideoLinks() != null
							&& news.getVideoLinks().size() > 0) {
						Object[] links = news.getVideoLinks().toArray();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(((VideoLink) links[0])
								.getLink()), "video/*");
						// If no app can play the link, the tap is ignored.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {

						}
					}

				}
			});
			if (news.getVideoLinks() != null) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Each link gets its own inflated row, holding a download button titled with the
				// link's title and a separate play button.
				for (final VideoLink videoLink : news.getVideoLinks()) {
					LinearLayout.LayoutParams layoutParams;
					View view = inflater.inflate(R.layout.download_button, null);
					Button downloadButton = (Button) view
							.findViewById(R.id.share);
					ImageButton playButton = (ImageButton) view
							.findViewById(R.id.play_button);

					downloadButton.setTypeface(AppUtils.getTypeface());

					downloadButton.setText(videoLink.getTitle());
					downloadButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							((WorldcupApplication) getApplication()).getTracker(
									WorldcupApplication.TrackerType.APP_TRACKER)
									.a(new com.b.a.a.b.d.b()
											.a(getString(R.string.download_category))
											.b(getString(R.string.download_video_action))
											.c(news.getTitle()
													+ "-->"
													+ videoLink.getTitle())
											.a());
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(videoLink.getLink())));
							} catch (ActivityNotFoundException e) {

							}
						}
					});
					playButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(videoLink
									.getLink()), "video/*");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {

							}
						}
					});
					layoutParams = createButtonParams();
					// Every row is inserted at index 4 of the main layout, so later links end up
					// above earlier ones. With links A then B, B's row takes index 4 and pushes A
					// to index 5.
					mainLayout.addView(view, 4, layoutParams);
				}

			}

			TextView newsTitle = (TextView) findViewById(R.id.news_title);
			newsTitle.setText(news.getTitle());
			newsTitle.setTypeface(AppUtils.getTitleTypeface());

			WebView webView = (WebView) findViewById(R.id.news_content);
			// An empty body hides the WebView instead of rendering a blank page.
			if (!news.getBody().equals("")) {
				webView.loadDataWithBaseURL(null, news.getBody(), "text/html",
						"utf-8", null);
			} else {
				webView.setVisibility(View.GONE);
			}
			final TextView likeTextView = (TextView) findViewById(R.id.like);
			// A null like, dislike or comment count is shown as 0.
			if (news.getLikeCount() != null) {
				likeTextView.setText(news.getLikeCount().toString());
			} else {
				likeTextView.setText(String.valueOf(0));
			}
			final TextView dislikeTextView = (TextView) findViewById(R.id.dislike);
			if (news.getDislikeCount() != null) {
				dislikeTextView.setText(news.getDislikeCount().toString());
			} else {
				dislikeTextView.setText(String.valueOf(0));
			}
			final TextView commentTextView = (TextView) findViewById(R.id.commetn);
			if (news.getCommentCount() != null) {
				commentTextView.setText(news.getCommentCount().toString());
			} else {
				commentTextView.setText("0");
			}

			final ListView commentList = (ListView) findViewById(R.id.comment_list);
			final CommentAdapter adapter = new CommentAdapter(this, this);
			commentList.setAdapter(adapter);

			final EditText writeComment = (EditText) findViewById(R.id.write_comment);
			writeComment.setTypeface(AppUtils.getTypeface());

			final View sendProgress = findViewById(R.id.send_comment_progress);
			final Button like = (Button) findViewById(R.id.like_button);
			final Button dislike = (Button) findViewById(R.id.dislike_button);
			final View likeProgress = findViewById(R.id.like_progress);

			final View statusContainer = findViewById(R.id.statusContainer);
			// The status row is hidden when the user is not logged in. The state is read only
			// once, when the views are bound.
			if (WorldcupApplication.loginState == AppUtils.LoginState.NOT_LOG_IN) {
				statusContainer.setVisibility(View.GONE);
			}

			final Button sendComment = (Button) findViewById(R.id.submit_comment);

			sendComment.setTypeface(AppUtils.getTypeface());

			sendComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Login is checked on every tap. A logged-out user gets login dialog type 5
					// and no request is sent.
					if (WorldcupApplication.loginState == AppUtils.LoginState.LOGED_IN) {
						final String text = writeComment.getText().toString();
						// The text is captured before the request because the success branch
						// builds the local Comment from this text and from what parseComment reads
						// from the response.
						ApiClient.getInstance().sendComment(news.getNid(), text,
								new com.soldelin.news.api.ResponseCallback() {

									@Override
									public void onRequestStart() {

										sendProgress.setVisibility(View.VISIBLE);
										sendComment.setEnabled(false);
									}

									@Override
									public void onResponse(Object responseObject) {

										ApiResponse response = (ApiResponse) responseObject;
										switch (response.getStatus()) {

										case OK:
											Comment comment = AppUtils
													.createComment(ResponseParser
															.parseComment(response
																	.getData()),
															text, news
															.getNid());
											// The new comment is appended to the adapter locally,
											// and the list height is refitted to its content after
											// the change.
											adapter.add(comment);
											adapter.notifyDataSetChanged();
											AppUtils.fitListViewHeight(commentList, VideoDetails.this);

											break;
										case APIKEY_INVALID:
											// A rejected API key clears the stored session through
											// the database helper and asks the user to log in with
											// dialog type 4.
											WorldcupApplication
													.clearSession(getDatabaseHelper());
											showLoginDialog(4,

											getString(R.string.please_login),
													getString(R.string.enter),
													getString(R.string.cancel));
											break;
										default:
											Toast.makeText(
													VideoDetails.this,
													"error+"
															+ response
																	.getStatus()
																	.toString(),
													Toast.LENGTH_LONG)
													.show();
										}
										// Whatever the status, the progress view is hidden, the
										// button is re-enabled and the input box is cleared.
										sendProgress.setVisibility(View.INVISIBLE);
										sendComment.setEnabled(true);
										writeComment.setText("");
									}
								});

					} else {
						showLoginDialog(5, getString(R.string.please_login),
								getString(R.string.enter),
								getString(R.string.cancel));
					}
				}
			});

			final Button loadComment = (Button) findViewById(R.id.load_comment);
			loadComment.setTypeface(AppUtils.getTypeface());

			loadComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((WorldcupApplication) getApplication())
							.getTracker(WorldcupApplication.TrackerType.APP_TRACKER)
							.a(new com.b.a.a.b.d.b()
									.a(getString(R.string.load_category))
									.b(getString(R.string.load_action_comment))
									.c(getString(R.string.load_action_comment))
									.a());
					// The offset is commentPage times PAGE_SIZE, so each tap asks for the page
					// after the last one that loaded successfully.
					ApiClient
							.getInstance()
							.loadComments(news.getNid(), AppUtils.PAGE_SIZE, commentPage
									* AppUtils.PAGE_SIZE,
									new com.soldelin.news.api.ResponseCallback() {

										@Override
										public void onRequestStart() {

											commentProgress
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void onResponse(
												Object responseObject) {
											// A List means the comments were parsed and an
											// ApiResponse carries an error status. Any other
											// object adds nothing, but the progress view is still
											// hidden.
											if (responseObject instanceof List) {

												List<Comment> comments = (List<Comment>) responseObject;
												// A short page means there is nothing more to load.
												if (comments.size() < AppUtils.PAGE_SIZE) {
													loadComment
															.setVisibility(View.GONE);
												}
												for (Comment comment : comments) {
													adapter.add(comment);

												}
												adapter.notifyDataSetChanged();
												AppUtils.fitListViewHeight(commentList,
														VideoDetails.this);
												// The page counter moves only after success, so a
												// failed page is asked for again at the same offset
												// on the next tap.
												commentPage++;
											} else {
												if (responseObject instanceof ApiResponse) {

													Toast.makeText(
															VideoDetails.this,
															"error+"
																	+ ((ApiResponse) responseObject)
																			.getStatus()
																			.toString(),
															Toast.LENGTH_LONG)
															.show();
												}
											}

											commentProgress
													.setVisibility(View.GONE);
										}
									});
				}
			});

			like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (WorldcupApplication.loginState == AppUtils.LoginState.LOGED_IN) {
						// A like sends a vote of 1 on this node, and the dislike handler below
						// sends -1.
						ApiClient
								.getInstance()
								.vote("vote",
										"node",
										news.getNid(),
										1,
										new com.soldelin.news.api.ResponseCallback() {

											@Override
											public void onRequestStart() {
												// Both vote buttons stay disabled until the response
												// arrives, so a second vote cannot start while one
												// is in flight.
												like.setEnabled(false);
												dislike.setEnabled(false);
												likeProgress
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onResponse(
													Object responseObject) {

												ApiResponse response = (ApiResponse) responseObject;

												switch (response.getStatus()) {
												case OK:
													// The server's counts replace both labels, and the
													// backgrounds mark like as the active choice. If
													// parsing yields null, the labels and backgrounds
													// are left as they were.
													VoteCounts voteCounts = ResponseParser
															.parseVoteCounts(response.getData());
													if (voteCounts != null) {
														likeTextView
																.setText(voteCounts
																		.getLikes()
																		.toString());
														dislikeTextView
																.setText(voteCounts
																		.getDislikes()
																		.toString());
														like.setBackgroundResource(R.drawable.like_active);
														dislike.setBackgroundResource(R.drawable.deactivate_dislike);
													}
													break;
												case APIKEY_INVALID:
													WorldcupApplication
															.clearSession(getDatabaseHelper());
													showLoginDialog(
															4,
															getString(R.string.please_login),
															getString(R.string.enter),
															getString(R.string.cancel));
													break;
												default:
													showLoginDialog(
															5,
															getString(R.string.please_login),
															getString(R.string.enter),
															getString(R.string.cancel));
												}
												// Buttons and progress are restored after every
												// status, including errors.
												like.setEnabled(true);
												dislike.setEnabled(true);
												likeProgress
														.setVisibility(View.GONE);
											}
										});

					} else {
						showLoginDialog(5, getString(R.string.please_login),
								getString(R.string.enter),
								getString(R.string.cancel));
					}

				}
			});

			dislike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (WorldcupApplication.loginState == AppUtils.LoginState.LOGED_IN) {
						ApiClient
								.getInstance()
								.vote("vote",
										"node",
										news.getNid(),
										-1,
										new com.soldelin.news.api.ResponseCallback() {

											@Override
											public void onRequestStart() {

												like.setEnabled(false);
												dislike.setEnabled(false);
												likeProgress
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onResponse(
													Object responseObject) {

												ApiResponse response = (ApiResponse) responseObject;
												switch (response.getStatus()) {
												case OK:
													VoteCounts voteCounts = ResponseParser
															.parseVoteCounts(response.getData());
													if (voteCounts != null) {
														likeTextView
																.setText(voteCounts
																		.getLikes()
																		.toString());
														dislikeTextView
																.setText(voteCounts
																		.getDislikes()
																		.toString());
														// Mirrors the like handler, with the dislike
														// drawable marked active instead.
														like.setBackgroundResource(R.drawable.deactivate_like);
														dislike.setBackgroundResource(R.drawable.dislike_active);
													}
													break;
												case APIKEY_INVALID:
													WorldcupApplication
															.clearSession(getDatabaseHelper());
													showLoginDialog(
															4,
															getString(R.string.please_login),
															getString(R.string.enter),
															getString(R.string.cancel));
													break;
												default:
													showLoginDialog(
															5,
															getString(R.string.please_login),
															getString(R.string.enter),
															getString(R.string.cancel));
												}
												like.setEnabled(true);
												dislike.setEnabled(true);
												likeProgress
														.setVisibility(View.GONE);

											}
										});

					} else {
						showLoginDialog(5, getString(R.string.please_login),
								getString(R.string.enter),
								getString(R.string.cancel));
					}
				}
			});
			// The initial vote state comes from getLiked: 0 means no vote, 1 means liked and -1
			// means disliked. Any other value leaves the layout's default backgrounds.
			if (news.getLiked() == 0) {
				like.setBackgroundResource(R.drawable.deactivate_like);
				dislike.setBackgroundResource(R.drawable.deactivate_dislike);
			} else if (news.getLiked() == 1) {
				like.setBackgroundResource(R.drawable.like_active);
				dislike.setBackgroundResource(R.drawable.deactivate_dislike);

			} else if (news.getLiked() == -1) {
				like.setBackgroundResource(R.drawable.deactivate_like);
				dislike.setBackgroundResource(R.drawable.dislike_active);

			}

		} else {
			Toast.makeText(VideoDetails.this, "error occured!!!",
					Toast.LENGTH_LONG).show();
		}

	}

	public void showNews() {
		bindViews();
		// The helper is taken here on the UI thread, so onDestroy always releases it.
		final DatabaseHelper helper = getDatabaseHelper();
		// Marks the item as read and stores it with its links off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The read flag is set on the same object the views were bound from.
					// createOrUpdate then inserts the row or updates the existing row with that
					// id.
					news.setReaded(1);
					helper.getNewsDao().createOrUpdate(news);
					if (news.getVideoLinks() != null) {
						for (VideoLink link : news.getVideoLinks()) {

							// Each link is written through its own VideoLink DAO, which stores
							// them for the later lookup in onCreate.
							helper.getDao(VideoLink.class)
									.createOrUpdate(link);
						}
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * The View parameter is not read. The method just opens the system's list of downloads.
	 */
	public void showDownload(View v) {
		Intent i = new Intent();
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(i);

	}

	/**
	 * Converts dp to pixels for the current screen: 45dp of height, 10dp side margins and a 5dp
	 * top margin. At a density of 2.0 that gives 90px, 20px and 10px, with the casts truncating
	 * any fraction.
	 */
	public LinearLayout.LayoutParams createButtonParams() {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				45, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		int left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		int top = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		layoutParams.setMargins(left, top, left, 0);
		return layoutParams;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeping the item lets a recreated activity redraw it with no database lookup and no
		// network call.
		outState.putSerializable("video_content", news);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResponse(Object responseObject) {
		// Handles only the initial item fetch started in onCreate; the comment and vote requests
		// have their own callbacks.
		ApiResponse response = (ApiResponse) responseObject;
		switch (response.getStatus()) {
		case OK:
			// parseNews receives the current item as well as the response data. The result
			// replaces the field and is then bound and saved by showNews.
			news = ResponseParser.parseNews(response.getData(), news);
			showNews();

			break;
		// This status ends quietly, with no toast and no redraw.
		case AUTHKEY_INVALID:
			break;
		default:
			Toast.makeText(
					VideoDetails.this,
					"error+" + response.getStatus().toString(),
					Toast.LENGTH_LONG).show();
			break;
		}
		// The loading dialog is dismissed for every status.
		progressDialog.dismiss();
	}

	@Override
	public void onRequestStart() {
		progressDialog.show();
	}

	@Override
	public void showLoginDialog(int typeVersion, String title,
			String loginButtonText, String cancelButtonText) {

		new LoginDialog(VideoDetails.this, typeVersion, title,
				loginButtonText, cancelButtonText).show();
	}

	public void shareNews() {
		Intent share = new Intent(Intent.ACTION_SEND);

		share.setType("text/plain");

		// The HTML body is turned into plain text with Html.fromHtml. The shared text is the
		// title, a line separator, that text, another separator, then the item's path.
		String shareBody = news.getBody();
		share.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
		share.putExtra(Intent.EXTRA_TITLE, news.getTitle());
		share.putExtra(Intent.EXTRA_TEXT, news.getTitle()
				+ System.getProperty("line.separator") + Html.fromHtml(shareBody)
				+ System.getProperty("line.separator") + news.getPath());
		startActivity(Intent.createChooser(share, getString(R.string.share_via)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released only if this activity acquired one, which keeps each getHelper
		// matched by one releaseHelper.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		// The dialog is dismissed so it does not outlive its activity's window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			// Any exception while unbinding is swallowed, so a missing or odd view cannot break
			// the destroy sequence.
			unbindViews(findViewById(R.id.scrollView1));
		} catch (Exception e) {
		}
		// This only asks the VM for a collection after the views have been detached.
		System.gc();
	}

	@Override
	public DatabaseHelper getDatabaseHelper() {
		// The first call acquires the shared helper from OpenHelperManager; later calls return the
		// cached instance until onDestroy clears it.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;

	}

}
