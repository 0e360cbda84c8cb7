/*
 * Shows the videos of one playlist, read from the content provider in play_order. The user can
 * play from a row, rename or remove a video, reorder rows by drag and drop, or enter a
 * multi-select action mode to remove, move or copy several videos at once. The playlist id and the
 * optional name come from the arguments set by newInstance, and the id is copied into the loader's
 * arguments to filter the query. Both playback and drag-and-drop reordering use list positions,
 * which match play order because of how the query is sorted. The host activity must implement
 * DelegateProvider.
 */
package app.playlist.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import app.R;
import app.playlist.Constants;
import app.playlist.fragment.dialog.VideoCacheRenameDialogFragment;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;
import app.playlist.volley.VolleyUtil;
import app.playlist.widget.PlaylistVideoAdapter;

import com.core.base.BaseFragment;
import com.android.volley.toolbox.ImageLoader;
import com.mobeta.android.dslv.DragSortListView;

public class PlaylistVideoFragment extends BaseFragment {
	/**
	 * Argument keys; the id key is also used as the key inside the loader's own arguments bundle.
	 */
	public static final String ARG_PLAYLIST_ID = "platlistId";
	public static final String ARG_PLAYLIST_NAME = "playlistName";
	@SuppressWarnings("unused")
	private static final String TAG = PlaylistVideoFragment.class.getSimpleName();

	private DragSortListView mListView;
	private PlaylistVideoAdapter mAdapter;
	/**
	 * Set while the multi-select action mode is active and cleared when that mode ends.
	 */
	private ActionMode mActionMode;
	private ImageLoader mImageLoader;

	public interface Delegate {
		/**
		 * プレイリストを再生するプレイヤーを起動する
		 *
		 * @param playlistId プレイリストID
		 * @param startPosition 開始位置
		 */
		void launchMoviePlayerWithPlaylist(long playlistId, int startPosition);
	}

	public interface DelegateProvider {
		/**
		 * @return {@link Delegate} このFragmentが表示されるアクティビティ
		 */
		Delegate getPlaylistVideoFragmentDelegate();
	}

	@Override
	protected String getTrackerScreenName() {
		return "PlaylistVideoFragment";
	}

	/**
	 * Casts the host activity; one that does not implement DelegateProvider fails with a
	 * ClassCastException.
	 */
	private DelegateProvider getDelegateProvider() {
		return (DelegateProvider) getActivity();
	}

	private Delegate getDelegate() {
		return getDelegateProvider().getPlaylistVideoFragmentDelegate();
	}

	/**
	 * プレイリスト内で行ID(メンバーID)が一致するアイテムのポジションを返す
	 *
	 * @param memberId メンバーID
	 * @return ポジション
	 */
	private int getVideoPositionWithMemberId(long memberId) {
		// Scans the adapter's row ids in order: with ids 5, 9, 12 and memberId 9 it returns 1. An
		// id that is not in the list gives 0, so playback then starts from the first video.
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			long id = mAdapter.getItemId(i);
			if (id == memberId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * ビデオを再生する
	 *
	 * @param startPosition 開始位置
	 */
	private void launchMoviePlayer(int startPosition) {
		// The playlist id comes from the fragment arguments; if it is absent, getLong returns 0.
		long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
		getDelegate().launchMoviePlayerWithPlaylist(playlistId, startPosition);
	}

	/**
	 * コンテキストメニューボタンを押下時のリスナー
	 */
	private View.OnClickListener mMenuButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row's member id, used for playing and removing, and its video
			// cache id, used for renaming the video itself.
			final PlaylistVideoAdapter.MemberInfo info = (PlaylistVideoAdapter.MemberInfo) v.getTag(R.id.TAG_PLAYLIST_MEMBER_INFO);

			PopupMenu menu = new PopupMenu(getActivity(), v);
			menu.inflate(R.menu.playlist__element_playlist_video);

			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean result = true;
					int id = item.getItemId();
					if (id == R.id.menu_play) {
						// The member id is turned back into a list position, so playback starts at
						// that video.
						launchMoviePlayer(getVideoPositionWithMemberId(info.id));
					} else if (id == R.id.menu_rename) {
						VideoCacheRenameDialogFragment.newInstance(info.videoCacheId).show(getFragmentManager(), "videoCache");
					} else if (id == R.id.menu_remove) {
						// Removal takes an array, so the same popup serves both a single row and
						// the multi-select mode.
						PlaylistUtil.openRemoveFromPlaylistPopup(getActivity(), getFragmentManager(), new long[]{ info.id });
					} else if (id == R.id.menu_cancel) {
						// 何もしない
					} else {
						// Only unknown ids return false; cancel counts as handled.
						result = false;
					}
					return result;
				}

			});
			menu.show();
		}

	};

	/**
	 * プレイリストのアイテムをクリックしたときのリスナー
	 */
	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position is passed straight through as the start position, with no header
			// adjustment as in the playlist list.
			launchMoviePlayer(position);
		}

	};

	/**
	 * ビデオの一覧を表示するインスタンスを生成して返す。
	 *
	 * @param playlistId プレイリストID
	 * @return インスタンス
	 */
	public static PlaylistVideoFragment newInstance(long playlistId) {
		// Without a name, the action bar title is left as it is, because onCreateView sets the
		// title only when a name is present.
		PlaylistVideoFragment fragment = new PlaylistVideoFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PLAYLIST_ID, playlistId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * ビデオの一覧を表示するインスタンスを生成して返す。
	 *
	 * @param playlistId プレイリストID
	 * @param playlistName プレイリスト名
	 * @return インスタンス
	 */
	public static PlaylistVideoFragment newInstance(long playlistId, String playlistName) {
		PlaylistVideoFragment fragment = new PlaylistVideoFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PLAYLIST_ID, playlistId);
		args.putString(ARG_PLAYLIST_NAME, playlistName);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Fragmentが作成されたときに呼ばれるコールバック
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns on the options menu that holds the multi-edit item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is created before the list view and starts with no cursor; the loader
		// supplies the cursor later.
		mImageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);
		mAdapter = new PlaylistVideoAdapter(getActivity(), null, mImageLoader); // カーソルは後でセットする
		mAdapter.setMenuButtonOnClickListener(mMenuButtonOnClickListener);

		// レイアウトをインフレートする
		View v = inflater.inflate(R.layout.playlist__fragment_playlist_video, container, false);
		// DragnDropListViewのセットアップ
		mListView = (DragSortListView) v.findViewById(R.id.listview);
		mListView.setOnItemClickListener(mListViewOnItemClickListener);
		// アダプタのセットアップ
		mListView.setAdapter(mAdapter);
		// ドラッグ&ドロップのリスナの設定
		mListView.setDragSortListener(mListViewDragSortListener);

		// ローダーの初期化
		Bundle args = new Bundle();
		// The playlist id is copied into the loader arguments, and onCreateLoader reads it from
		// there rather than from the fragment arguments.
		args.putLong(ARG_PLAYLIST_ID, getArguments().getLong(ARG_PLAYLIST_ID));
		// Loader id 0. If a loader with this id already exists, it is reused and these arguments
		// do not replace its query.
		getLoaderManager().initLoader(0, args, mLoaderCallback);

		String playlistName = getArguments().getString(ARG_PLAYLIST_NAME);
		// The title is set only when a name was supplied.
		if (playlistName != null) {
			getActionBar().setTitle(playlistName);
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.playlist__fragment_playlist_video, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.menu_multi_edit_mode) {
			// The returned mode is kept in mActionMode, and the callback below switches the list
			// into multi-select.
			mActionMode = startActionMode(mActionModeCallback);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * プレイリスト内のビデオ一覧のローダーを作成するコールバック
	 */
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri uri = VideoCacheContentProvider.getContentUri(getActivity(), VideoCacheContentProvider.Contract.Playlists.Members.CONTENT_URI);
			// Selects only the rows of this playlist, with the id bound as a string argument,
			// ordered by play_order so that list positions follow play order.
			String whereClause = "playlist_id = ?";
			String[] whereArgs = new String[] { String.valueOf(args.getLong(ARG_PLAYLIST_ID)) };
			String orderClause = "play_order";
			return new CursorLoader(getActivity(), uri, null, whereClause, whereArgs, orderClause);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mAdapter.changeCursor(cursor);
			// Hides the action bar's indeterminate progress indicator once data has arrived.
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if (mAdapter != null) {
				// Drops the adapter's cursor so that the released cursor is no longer used.
				mAdapter.swapCursor(null);
			}
		}

	};

	/**
	 * アクションモードのコールバック
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			// Entering the mode sets the adapter's action-mode flag, lets taps check several rows,
			// and removes the play-on-tap listener. Returning true starts the mode.
			inflater.inflate(R.menu.playlist__fragment_playlist_video_action_mode, menu);
			mAdapter.setActionMode(true);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListView.setOnItemClickListener(null);
			return true;
		}

		// Returning false tells the framework that the menu was not changed.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// 何もしない
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Undoes each step of onCreateActionMode and puts the play-on-tap listener back.
			mActionMode = null;
			mAdapter.setActionMode(false);
			// The checks end with the mode. The rows, kept ones included, are made anew, so none is
			// left drawn checked.
			mListView.clearChoices();
			mListView.reclaimViews(new ArrayList<View>());
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mListView.setOnItemClickListener(mListViewOnItemClickListener);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The checked ids are read before any branch runs, so they are still in hand after
			// mode.finish clears the choices.
			final long[] checkedItemIds = mListView.getCheckedItemIds();
			boolean result = true;
			int itemId = item.getItemId();
			if (itemId == R.id.menu_remove) {
				// Remove, move and copy each act only on a non-empty selection and then end the
				// mode. With nothing checked, a toast asks for a selection and the mode stays
				// open.
				if (checkedItemIds != null && checkedItemIds.length > 0) {
					PlaylistUtil.openRemoveFromPlaylistPopup(getActivity(), getFragmentManager(), checkedItemIds);
					mode.finish();
				} else {
					Toast.makeText(getActivity(), R.string.playlist__select_videos_remove_from_playlist, Toast.LENGTH_SHORT).show();
				}
			} else if (itemId == R.id.menu_move) {
				if (checkedItemIds != null && checkedItemIds.length > 0) {
					PlaylistUtil.openMovePopup(getActivity(), getFragmentManager(), checkedItemIds);
					mode.finish();
				} else {
					Toast.makeText(getActivity(), R.string.playlist__select_videos_move, Toast.LENGTH_SHORT).show();
				}
			} else if (itemId == R.id.menu_copy) {
				if (checkedItemIds != null && checkedItemIds.length > 0) {
					PlaylistUtil.openCopyPopup(getActivity(), getFragmentManager(), checkedItemIds);
					mode.finish();
				} else {
					Toast.makeText(getActivity(), R.string.playlist__select_videos_copy, Toast.LENGTH_SHORT).show();
				}
			} else if (itemId == R.id.menu_select_all) {
				// 全選択
				int count = mListView.getCount();
				// Checks every row, and the mode stays open so the user can then pick an action.
				for (int i = 0; i < count; i++) {
					mListView.setItemChecked(i, true);
				}
			} else {
				result = false;
			}
			return result;
		}

	};

	/**
	 * リストビューのドラッグ操作リスナー
	 */
	private DragSortListView.DragSortListener mListViewDragSortListener = new DragSortListView.DragSortListener() {

		@Override
		public void remove(int which) {
			// Removal and live dragging are handed to the adapter; this listener updates the play
			// order only on drop.
			mAdapter.remove(which);
		}

		@Override
		public void drag(int from, int to) {
			mAdapter.drag(from, to);
		}

		// The id is read before the adapter moves the row, because afterwards position from may
		// hold a different video.
		@Override
		public void drop(int from, int to) {
			// 並び替えられたアイテムのIDを取得する
			long playlistVideoId = mAdapter.getItemId(from);

			mAdapter.drop(from, to);

			// ドラッグ前後の位置が異なる場合だけデータベースを更新する。
			if (from != to) {
				// List positions start at zero but play order is passed starting at one: moving
				// the first row to the third calls changePlayOrder with 1 and 3.
				PlaylistUtil.changePlayOrder(getActivity(), playlistVideoId, from + 1, to + 1);
			}
		}

	};
}
