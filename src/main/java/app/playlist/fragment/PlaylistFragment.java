/*
 * Shows the list of playlists loaded from the content provider. The user can play, rename, remove
 * or import a playlist from a popup menu on each row, or add a playlist from the options menu.
 * onCreateView builds the adapter with no cursor and starts the loader; the cursor arrives later
 * in onLoadFinished. Tapping a row opens that playlist's videos, either as a fragment in this
 * activity or in a separate activity, as chosen by the ARG_USE_FRAGMENT argument. Playback goes
 * through the host activity, which must implement DelegateProvider.
 */
package app.playlist.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.R;
import app.playlist.Constants;
import app.playlist.activity.PlaylistVideoActivity;
import app.playlist.fragment.dialog.PlaylistCreateDialogFragment;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;
import app.playlist.volley.VolleyUtil;
import app.playlist.widget.PlaylistAdapter;

import com.core.base.AppSettings;
import com.core.base.BaseFragment;
import com.core.base.importer.ImportFragment;
import com.android.volley.toolbox.ImageLoader;

public class PlaylistFragment extends BaseFragment {
	/**
	 * Argument flag, false by default: when true, a tapped playlist is shown as a fragment here
	 * instead of by starting an activity.
	 */
	public static final String ARG_USE_FRAGMENT = "useFragment";
	/**
	 * Argument flag, false by default: when true, the action bar title is set to the playlist
	 * title string.
	 */
	public static final String ARG_SET_TITLE = "setTitle";
	@SuppressWarnings("unused")
	private static final String TAG = PlaylistFragment.class.getSimpleName();
	/**
	 * Request code for the playlist video activity; onActivityResult takes its result and does
	 * nothing more with it.
	 */
	private static final int REQUEST_PLAYLIST_VIDEO = 1;

	private PlaylistAdapter mAdapter;
	private ListView mListView;
	private ImageLoader mImageLoader;

	public interface Delegate {
		void launchMoviePlayerWithPlaylist(long playlistId);
	}

	public interface DelegateProvider {
		/**
		 * @return {@link Delegate} 本Fragmentが表示されるアクティビティ
		 */
		Delegate getPlaylistFragmentDelegate();
	}

	@Override
	protected String getTrackerScreenName() {
		return "PlaylistFragment";
	}

	/**
	 * Casts the host activity, so an activity that does not implement DelegateProvider fails with
	 * a ClassCastException on first use.
	 */
	private DelegateProvider getDelegateProvider() {
		return (DelegateProvider) getActivity();
	}

	private Delegate getDelegate() {
		return getDelegateProvider().getPlaylistFragmentDelegate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the video activity started from this fragment stop here; all other request
		// codes go to the superclass.
		switch (requestCode) {
		case REQUEST_PLAYLIST_VIDEO:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * コンテキストメニューボタンを押下時のリスナー
	 */
	private View.OnClickListener mMenuButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The playlist id is read from a tag on the clicked button; a missing tag fails when
			// it is unboxed to long.
			final long playlistId = (long) v.getTag(R.id.TAG_PLAYLIST_ID);

			// Items are removed from the inflated menu before it is shown. Removal is offered only
			// for deletable playlists, and import only when the app settings enable it.
			PopupMenu menu = new PopupMenu(getActivity(), v);
			menu.inflate(R.menu.playlist__element_playlist);
			Menu menuItems = menu.getMenu();

			// プレイリストの削除可能チェック
			if (!PlaylistUtil.canDeletePlaylist(getActivity(), playlistId)) {
				menuItems.removeItem(R.id.menu_remove);
			}

			// プレイリストのインポートが許可されているかチェック
			if (!AppSettings.getInstance().isImportEnabled()) {
				menuItems.removeItem(R.id.menu_import);
			}

			menu.setOnMenuItemClickListener(createPopupMenuItemClickListener(playlistId));
			menu.show();
		}

	};

	/**
	 * コンテキストメニューの項目選択時のリスナーを生成して返す
	 *
	 * @param playlistId プレイリストID
	 */
	private PopupMenu.OnMenuItemClickListener createPopupMenuItemClickListener(
			final long playlistId) {
		// Returns true for every known item, including cancel, which just closes the menu; unknown
		// ids return false, so they are not treated as handled.
		return new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = true;
				int id = item.getItemId();
				if (id == R.id.menu_play) {
					getDelegate().launchMoviePlayerWithPlaylist(playlistId);
				} else if (id == R.id.menu_rename) {
					PlaylistUtil.openRenamePopup(getActivity(), getFragmentManager(), playlistId);
				} else if (id == R.id.menu_remove) {
					PlaylistUtil.openRemovePopup(getActivity(), getFragmentManager(), new long[]{ playlistId });
				} else if (id == R.id.menu_import) {
					presentImportFragment(playlistId);
				} else if (id == R.id.menu_cancel) {
					// 何もしない
				} else {
					result = false;
				}
				return result;
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu is called and the add item appears.
		setHasOptionsMenu(true);
	}

	/**
	 * Fragmentがホンモノのアクティビティ上で一時停止することを表すコールバック
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new image loader is made each time the view is built and is handed to the adapter for
		// the row images.
		mImageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);
		// レイアウトをインフレートする
		View v = inflater.inflate(R.layout.playlist__fragment_playlist, container, false);

		// ListViewのセットアップ
		mListView = (ListView) v.findViewById(R.id.listview);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// アダプタのセットアップ
		mAdapter = new PlaylistAdapter(getActivity(), null, mImageLoader); // カーソルは後でセットする
		// All rows' menu buttons share one listener, which finds its row through the tag on the
		// clicked view.
		mAdapter.setMenuButtonOnClickListener(mMenuButtonOnClickListener);
		mListView.setAdapter(mAdapter);

		setTitle();

		// ローダーの初期化
		Bundle args = new Bundle();
		// Loader id 1 with empty arguments. When the view is rebuilt, initLoader reuses the
		// existing loader and delivers its last cursor instead of querying again.
		getLoaderManager().initLoader(1, args, mLoaderCallback);

		return v;
	}

	private void setTitle() {
		// getArguments must be non-null here. This runs both when the view is built and when the
		// options menu is created, so the title is set again after each menu rebuild.
		boolean isSetTitle = getArguments().getBoolean(ARG_SET_TITLE, false);
		if (isSetTitle) {
			setActionBarTitle(R.string.playlist__title_playlist);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.playlist__fragment_playlist, menu);

		setTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		// The add item opens the playlist creation dialog under the tag "playlist"; every other
		// item goes to the superclass.
		if (id == R.id.menu_add) {
			PlaylistCreateDialogFragment fragment = PlaylistCreateDialogFragment.newInstance();
			fragment.show(getFragmentManager(), "playlist");
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void presentImportFragment(long playlistId) {
		ImportFragment fragment = ImportFragment.newInstance(playlistId);
		// Replaces the fragmentContainer view and adds the change to the back stack, so Back
		// returns to this list.
		getFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.fragmentContainer, fragment)
				.commit();
	}

	/**
	 * リスト項目のクリックリスナー
	 * ・プレイリストのクリック
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
			// ヘッダーをクリックした場合は何もしない
            Adapter adapter = parent.getAdapter();
            // With header views, positions count the headers too. With one header, position 0 is
            // the header and is ignored, and position 1 is the first playlist.
            if ((adapter instanceof HeaderViewListAdapter)) {
                int headerCount = ((HeaderViewListAdapter)adapter).getHeadersCount();
                if (position - headerCount < 0) {
                	return;
                }
            }

			// The playlist name comes from the row view's tag, and id is the row id the adapter
			// supplies for that playlist.
			String playlistName = (String) view.getTag(R.id.TAG_PLAYLIST_NAME);

			boolean useFragment = getArguments().getBoolean(ARG_USE_FRAGMENT, false);
			// The fragment path replaces the view with id fragment, not the fragmentContainer used
			// by import. The activity path forwards EXTRA_FROM_ACTIVITY from this fragment's
			// arguments and expects a result under REQUEST_PLAYLIST_VIDEO.
			if (useFragment) {
				PlaylistVideoFragment fragment = PlaylistVideoFragment.newInstance(id, playlistName);
				getFragmentManager().beginTransaction()
						.addToBackStack(null)
						.replace(R.id.fragment, fragment)
						.commit();
			} else {
				String fromActivity = getArguments().getString("EXTRA_FROM_ACTIVITY");
				Intent intent = PlaylistVideoActivity.newIntentToViewPlaylist(getActivity(), id, playlistName);
				intent.putExtra("EXTRA_FROM_ACTIVITY", fromActivity);
				startActivityForResult(intent, REQUEST_PLAYLIST_VIDEO);
			}
		}

	};

	/**
	 * プレイリスト一覧のローダーを作成するコールバック
	 */
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Queries every playlist row with all its columns, sorted by _id in ascending order.
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// コンテントURIを生成する
			Uri uri = VideoCacheContentProvider.getContentUri(getActivity(), VideoCacheContentProvider.Contract.Playlists.CONTENT_URI);
			// ローダーを生成して返す
			return new CursorLoader(getActivity(), uri, null, null, null, "_id");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// カーソルをアダプタにセットする
			mAdapter.changeCursor(cursor);
			// Once data has arrived, the indeterminate progress indicator in the action bar is
			// hidden.
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// アダプタからカーソルをクリアする
			if (mAdapter != null) {
				// Drops the adapter's reference to the cursor, so the adapter stops using it once
				// the loader releases it.
				mAdapter.swapCursor(null);
			}
		}

	};
}
