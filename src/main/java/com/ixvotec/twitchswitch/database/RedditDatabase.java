/*
 * Stores subreddits, their fetched videos, a user playlist and a radio ignore list in one SQLite
 * database, opened once in the constructor and shared through _db by every query. Subreddit rows
 * are looked up by name to get the numeric id that video rows reference, and video rows are turned
 * back into RedditVideo objects by getVideoFromCursor, which reads columns by index. The playlist
 * keeps a 1-based, gap-free sort_position that addToPlaylist, getPlaylistVideo,
 * getPlaylistPosition and removePlaylistVideo all rely on. The radio queries pick subreddit videos
 * that are neither ignored nor playlisted, in the same order the subreddit cursor uses.
 */
package com.ixvotec.twitchswitch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvotec.twitchswitch.helpers.StringUtils;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Subreddit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class RedditDatabase extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME               = "reddit.db";
    /**
     * When this is higher than the stored version, SQLiteOpenHelper calls onUpgrade with the old
     * number, so onUpgrade needs a case for each older version.
     */
    public static final int DATABASE_VERSION               = 5;

    public static final String TABLE_SUBREDDIT = "subreddits";
    public static final String TABLE_SUBREDDIT_VIDEOS = "subreddit_videos";
    public static final String TABLE_PLAYLIST_VIDEOS = "playlist_videos";
    public static final String TABLE_RADIO_IGNORE_LIST = "radio_ignore_list";
    public static final String COLUMN_ID                   = "id";
    public static final String COLUMN_SUBREDDIT            = "subreddit";
    public static final String COLUMN_DESCRIPTION          = "description";
    public static final String COLUMN_MAX          = "max";
    public static final String COLUMN_MIN          = "min";

    public static final String VIDEOS_COLUMN_ID = "_id";
    public static final String VIDEOS_COLUMN_SUBREDDIT_ID = "subreddit_id";
    public static final String VIDEOS_COLUMN_REDDIT_POST_ID = "subreddit_post_id";
    public static final String VIDEOS_COLUMN_ORDER = "sort_position";
    public static final String VIDEOS_COLUMN_VIDEO_NAME = "video_name";
    public static final String VIDEOS_COLUMN_VIDEO_DESCRIPTION = "description";
    public static final String VIDEOS_COLUMN_VIDEO_URL = "video_url";
    public static final String VIDEOS_COLUMN_VIDEO_IMAGE_URL = "image_url";
    public static final String VIDEOS_COLUMN_VIDEO_POSITION = "position";
    public static final String VIDEOS_COLUMN_VIDEO_DURATION = "duration";
    public static final String VIDEOS_COLUMN_VIDEO_VIEWED = "viewed";
    public static final String VIDEOS_COLUMN_IS_NSFW = "is_nsfw";

    /**
     * The playlist table is created from the VIDEOS_ constants, so these must keep the same
     * strings to match its real columns.
     */
    public static final String PLAYLIST_COLUMN_ID = "_id";
    public static final String PLAYLIST_COLUMN_SUBREDDIT_ID = "subreddit_id";
    public static final String PLAYLIST_COLUMN_REDDIT_POST_ID = "subreddit_post_id";
    public static final String PLAYLIST_COLUMN_ORDER = "sort_position";
    public static final String PLAYLIST_COLUMN_VIDEO_NAME = "video_name";
    public static final String PLAYLIST_COLUMN_VIDEO_DESCRIPTION = "description";
    public static final String PLAYLIST_COLUMN_VIDEO_URL = "video_url";
    public static final String PLAYLIST_COLUMN_VIDEO_IMAGE_URL = "image_url";
    public static final String PLAYLIST_COLUMN_VIDEO_POSITION = "position";
    public static final String PLAYLIST_COLUMN_VIDEO_DURATION = "duration";
    public static final String PLAYLIST_COLUMN_VIDEO_VIEWED = "viewed";
    public static final String PLAYLIST_COLUMN_IS_NSFW = "is_nsfw";

    public static final String INDEX_SUBREDDIT             = "subreddit_index";
    public static final String INDEX_SUBREDDIT_VIDEOS      = "video_url_index";
    public static final String INDEX_PLAYLIST_VIDEOS = "playlist_video_url_index";
    public static final String INDEX_RADIO_IGNORE_LIST = "radio_ignore_list_index";

    public static final String RADIO_IGNORE_LIST_COLUMN_ID = "id";
    public static final String RADIO_IGNORE_LIST_REDDIT_POST_ID = "post_id";
    public static final String RADIO_IGNORE_LIST_VIDEO_VIEWED = "video_viewed";

    /**
     * min and max are nullable, and nothing in this class writes them.
     */
    public static final String SUBREDDIT_LIST_DATABASE_CREATE         = "create table " +
            TABLE_SUBREDDIT + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_SUBREDDIT + " text not null, " +
            COLUMN_DESCRIPTION + " text not null, " +
            COLUMN_MIN + " text, " +
            COLUMN_MAX + " text" +
            ");";

    public static final String SUBREDDIT_LIST_CREATE_INDEX = "create index " +
            INDEX_SUBREDDIT + " on " + TABLE_SUBREDDIT + " (" + COLUMN_SUBREDDIT + ");";

    /**
     * sort_position holds 0 for appended rows and a millisecond timestamp for prepended rows, as
     * set in addSubredditVideo.
     */
    public static final String SUBREDDIT_VIDEOS_DATABASE_CREATE = "create table " +
            TABLE_SUBREDDIT_VIDEOS + "(" +
            VIDEOS_COLUMN_ID + " integer primary key autoincrement, " +
            VIDEOS_COLUMN_SUBREDDIT_ID + " integer not null, " +
            VIDEOS_COLUMN_REDDIT_POST_ID + " text not null, " +
            VIDEOS_COLUMN_VIDEO_NAME + " text, " +
            VIDEOS_COLUMN_VIDEO_DESCRIPTION + " text, " +
            VIDEOS_COLUMN_VIDEO_URL + " text, " +
            VIDEOS_COLUMN_VIDEO_IMAGE_URL + " text, " +
            VIDEOS_COLUMN_VIDEO_VIEWED + " integer, " +
            VIDEOS_COLUMN_VIDEO_POSITION + " integer, " +
            VIDEOS_COLUMN_VIDEO_DURATION + " integer, " +
            VIDEOS_COLUMN_IS_NSFW + " integer, " +
            VIDEOS_COLUMN_ORDER + " integer, " +
            "FOREIGN KEY(" + VIDEOS_COLUMN_SUBREDDIT_ID + ") REFERENCES " + TABLE_SUBREDDIT + "(" + COLUMN_ID + ")" +
            ")";

    public static final String SUBREDDIT_VIDEOS_CREATE_INDEX = "create index " +
            INDEX_SUBREDDIT_VIDEOS + " on " + TABLE_SUBREDDIT_VIDEOS + " (" + VIDEOS_COLUMN_VIDEO_URL + ");";

    /**
     * The UNIQUE post id makes a second insert of the same video abort; SQLiteDatabase.insert
     * reports that by returning -1.
     */
    public static final String PLAYLIST_VIDEOS_DATABASE_CREATE = "create table " +
            TABLE_PLAYLIST_VIDEOS + "(" +
            VIDEOS_COLUMN_ID + " integer primary key autoincrement, " +
            VIDEOS_COLUMN_SUBREDDIT_ID + " integer not null, " +
            VIDEOS_COLUMN_REDDIT_POST_ID + " text not null, " +
            VIDEOS_COLUMN_VIDEO_NAME + " text, " +
            VIDEOS_COLUMN_VIDEO_DESCRIPTION + " text, " +
            VIDEOS_COLUMN_VIDEO_URL + " text, " +
            VIDEOS_COLUMN_VIDEO_IMAGE_URL + " text, " +
            VIDEOS_COLUMN_VIDEO_VIEWED + " integer, " +
            VIDEOS_COLUMN_VIDEO_POSITION + " integer, " +
            VIDEOS_COLUMN_VIDEO_DURATION + " integer, " +
            VIDEOS_COLUMN_IS_NSFW + " integer, " +
            VIDEOS_COLUMN_ORDER + " integer," +
            "FOREIGN KEY(" + VIDEOS_COLUMN_SUBREDDIT_ID + ") REFERENCES " + TABLE_SUBREDDIT + "(" + COLUMN_ID + ")," +
            "UNIQUE(" + VIDEOS_COLUMN_REDDIT_POST_ID + ") ON CONFLICT ABORT" +
            ")";

    public static final String PLAYLIST_VIDEOS_CREATE_INDEX = "create index " +
            INDEX_PLAYLIST_VIDEOS + " on " + TABLE_SUBREDDIT_VIDEOS + " (" + VIDEOS_COLUMN_VIDEO_URL + ");";

    /**
     * video_viewed is left null on insert and set to 1 by videoLoaded.
     */
    public static final String RADIO_IGNORE_LIST_DATABASE_CREATE = "create table " +
            TABLE_RADIO_IGNORE_LIST + "(" +
            RADIO_IGNORE_LIST_COLUMN_ID + " integer primary key autoincrement, " +
            RADIO_IGNORE_LIST_REDDIT_POST_ID + " text not null, " +
            RADIO_IGNORE_LIST_VIDEO_VIEWED + " integer" +
            ")";

    public static final String RADIO_IGNORE_LIST_CREATE_INDEX = "create index " +
            INDEX_RADIO_IGNORE_LIST + " on " + TABLE_RADIO_IGNORE_LIST + " (" + RADIO_IGNORE_LIST_REDDIT_POST_ID + ");";

    private Context _context = null;

    /**
     * Order matters: getSubreddit and getSubreddits read id, name and description at indices 0, 1
     * and 2.
     */
    private String[] SUBREDDIT_ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_SUBREDDIT,
            COLUMN_DESCRIPTION,
            COLUMN_MIN,
            COLUMN_MAX
    };

    /**
     * Order must match the indices getVideoFromCursor reads (0 is _id through 10 is is_nsfw); the
     * radio query also uses these names as its select list.
     */
    private String[] SUBREDDIT_VIDEOS_ALL_COLUMNS = {
            VIDEOS_COLUMN_ID,
            VIDEOS_COLUMN_SUBREDDIT_ID,
            VIDEOS_COLUMN_REDDIT_POST_ID,
            VIDEOS_COLUMN_VIDEO_NAME,
            VIDEOS_COLUMN_VIDEO_DESCRIPTION,
            VIDEOS_COLUMN_VIDEO_URL,
            VIDEOS_COLUMN_VIDEO_IMAGE_URL,
            VIDEOS_COLUMN_VIDEO_VIEWED,
            VIDEOS_COLUMN_VIDEO_POSITION,
            VIDEOS_COLUMN_VIDEO_DURATION,
            VIDEOS_COLUMN_IS_NSFW
    };

    /**
     * Same order as SUBREDDIT_VIDEOS_ALL_COLUMNS, so playlist rows can be decoded by
     * getVideoFromCursor as well.
     */
    private String[] PLAYLIST_ALL_COLUMNS = {
            PLAYLIST_COLUMN_ID,
            PLAYLIST_COLUMN_SUBREDDIT_ID,
            PLAYLIST_COLUMN_REDDIT_POST_ID,
            PLAYLIST_COLUMN_VIDEO_NAME,
            PLAYLIST_COLUMN_VIDEO_DESCRIPTION,
            PLAYLIST_COLUMN_VIDEO_URL,
            PLAYLIST_COLUMN_VIDEO_IMAGE_URL,
            PLAYLIST_COLUMN_VIDEO_VIEWED,
            PLAYLIST_COLUMN_VIDEO_POSITION,
            PLAYLIST_COLUMN_VIDEO_DURATION,
            PLAYLIST_COLUMN_IS_NSFW
    };

    /**
     * Subquery used by both radio queries to leave out any video already in the playlist.
     */
    public static final String SQL_PLAYLIST_VIDEO_ID = "SELECT subreddit_post_id FROM playlist_videos";

    /**
     * Single writable handle opened in the constructor and used by every public method.
     */
    SQLiteDatabase _db;

    /**
     * Calling getWritableDatabase here runs onCreate or onUpgrade during construction, so building
     * this object does the schema work up front.
     */
    @Inject public RedditDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
        _db = super.getWritableDatabase();
    }

    /**
     * Every message is written at error level under one tag.
     */
    private void log(String thingToLog)
    {
        Log.e("RedditDatabase", "[RedditDatabase] " + thingToLog);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creates the four tables with an index after each, then seeds 18 subreddit rows;
        // autoincrement ids follow insert order from 1, so __FRONTPAGE__ gets id 1 and comes first
        // in every id-ordered query.
        db.execSQL(SUBREDDIT_LIST_DATABASE_CREATE);
        db.execSQL(SUBREDDIT_LIST_CREATE_INDEX);
        db.execSQL(SUBREDDIT_VIDEOS_DATABASE_CREATE);
        db.execSQL(SUBREDDIT_VIDEOS_CREATE_INDEX);
        db.execSQL(PLAYLIST_VIDEOS_DATABASE_CREATE);
        db.execSQL(PLAYLIST_VIDEOS_CREATE_INDEX);
        db.execSQL(RADIO_IGNORE_LIST_DATABASE_CREATE);
        db.execSQL(RADIO_IGNORE_LIST_CREATE_INDEX);

        //fill default db
        addSubreddit(db, "__FRONTPAGE__", "The Front Page");
        addSubreddit(db, "videos", "Top Videos");
        addSubreddit(db, "vsmusic", "Top 40 Music Videos");
        addSubreddit(db, "VSTalkShows", "Top Late Night Clips");
        addSubreddit(db, "fullmoviesonyoutube", "Full Movies on Youtube");
        addSubreddit(db, "listentothis", "Discover New Music");

        addSubreddit(db, "trailers", "Upcoming Movie Trailers");
        addSubreddit(db, "sports", "The Sportspage of the Internet");
        addSubreddit(db, "documentaries", "Rock out with your doc out");
        addSubreddit(db, "cookingvideos", "Cooking Videos");
        addSubreddit(db, "funny", "It's A Pun.");
        addSubreddit(db, "GoPro", "Go Pro Videos");
        addSubreddit(db, "Unexpected", "That Was Unexpected...");

        addSubreddit(db, "vimeo", "Best of Vimeo");
        addSubreddit(db, "JapaneseGameShows", "Game Shows... from Japan");
        addSubreddit(db, "ContagiousLaughter", "Laugh Along");
        addSubreddit(db, "Youtubehaiku", "Videos Under 14 Seconds");
        addSubreddit(db, "Lectures", "Learn Something, or Nap");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Cases 1, 2 and 3 have no break between them, so an older database runs every step from
        // its version down to the break. Example: version 2 inserts the front-page row, then
        // creates the radio ignore list; version 1 also rebuilds the video tables first.
        switch (oldVersion)
        {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBREDDIT_VIDEOS);
                db.execSQL("DROP INDEX IF EXISTS " + INDEX_SUBREDDIT_VIDEOS);
                db.execSQL(SUBREDDIT_VIDEOS_DATABASE_CREATE);
                db.execSQL(SUBREDDIT_VIDEOS_CREATE_INDEX);
                db.execSQL(PLAYLIST_VIDEOS_DATABASE_CREATE);
                db.execSQL(PLAYLIST_VIDEOS_CREATE_INDEX);
            case 2:
                ContentValues values = new ContentValues();
                values.put(COLUMN_DESCRIPTION, "The Front Page");
                values.put(COLUMN_SUBREDDIT, "__FRONTPAGE__");
                // Explicit id 0 puts the front-page row ahead of every autoincremented row when
                // subreddits are ordered by id.
                values.put(COLUMN_ID, 0);
                db.insert(TABLE_SUBREDDIT, null, values);
            case 3:
                db.execSQL(RADIO_IGNORE_LIST_DATABASE_CREATE);
                db.execSQL(RADIO_IGNORE_LIST_CREATE_INDEX);
                // the new table already contains the viewed column
                break;
            case 4:
                // This branch adds only the video_viewed column; it does not create the radio
                // ignore list table.
                db.execSQL("ALTER TABLE " + TABLE_RADIO_IGNORE_LIST + " ADD COLUMN " + RADIO_IGNORE_LIST_VIDEO_VIEWED + " integer;");
        }
    }

    /**
     * Inserts without an id so SQLite assigns the next autoincrement value; names are not checked,
     * so a repeated name gives a second row.
     */
    private void addSubreddit(SQLiteDatabase db, String subreddit, String description)
    {
        log("addVideo " + subreddit);
        ContentValues values = new ContentValues();
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_SUBREDDIT, subreddit);
        db.insert(TABLE_SUBREDDIT, null, values);
    }

    /**
     * Public form that writes through the shared _db handle.
     */
    public void addSubreddit(String subreddit, String description)
    {
        addSubreddit(_db, subreddit, description);
    }

    /**
     * Does nothing when the subreddit name has no row. The title is stored as both the name and
     * the description.
     */
    public void addSubredditVideo(String subreddit, RedditVideo video, boolean isPrepended)
    {
        ContentValues values = new ContentValues();
        Subreddit storedSubreddit = getSubreddit(subreddit);
        if (storedSubreddit != null)
        {
            values.put(VIDEOS_COLUMN_SUBREDDIT_ID, storedSubreddit.getDatabaseId());
            values.put(VIDEOS_COLUMN_REDDIT_POST_ID, video.getId());
            values.put(VIDEOS_COLUMN_VIDEO_DESCRIPTION, video.getTitle());
            values.put(VIDEOS_COLUMN_VIDEO_IMAGE_URL, video.getImageUrl());
            values.put(VIDEOS_COLUMN_VIDEO_NAME, video.getTitle());
            values.put(VIDEOS_COLUMN_VIDEO_VIEWED, video.isViewed());
            values.put(VIDEOS_COLUMN_VIDEO_URL, video.getUrl());
            values.put(VIDEOS_COLUMN_VIDEO_POSITION, video.getPosition());
            values.put(VIDEOS_COLUMN_IS_NSFW, video.isNSFW() ? 1 : 0);
            values.put(VIDEOS_COLUMN_VIDEO_DURATION, video.getDuration());
            // Prepended rows get the current time in milliseconds and appended rows 0; since
            // listings sort sort_position descending, the latest prepend shows first and appended
            // rows trail in insert order.
            values.put(VIDEOS_COLUMN_ORDER, isPrepended ? new Date().getTime() : 0); //used to set a position
            _db.insert(TABLE_SUBREDDIT_VIDEOS, null, values);
        }
    }

    /**
     * Joins every subreddit name except __FRONTPAGE__ with a plus sign, in id order. Example: rows
     * __FRONTPAGE__, videos and funny build "+videos+funny", and substring(1) drops the leading
     * plus to give "videos+funny". With no other rows, out stays empty and substring(1) throws
     * StringIndexOutOfBoundsException.
     */
    public String getFrontPageName()
    {
        List<Subreddit> subredditList = getSubreddits();
        String out = "";
        for (Subreddit subreddit : subredditList)
        {
            if (!subreddit.getName().equals("__FRONTPAGE__"))
            {
                out = out + "+" + subreddit.getName();
            }
        }
        return out.substring(1);
    }

    /**
     * Returns the number of subreddit rows deleted, 0 when the name is unknown.
     */
    public int removeSubreddit(String subreddit)
    {
        return _db.delete(TABLE_SUBREDDIT, RedditDatabase.COLUMN_SUBREDDIT + " = ?", new String[] {subreddit});
    }

    /**
     * Walks every match ordered by id and keeps the last one with a non-null name and description,
     * so with duplicate names the highest id wins; null when none match. The result is always a
     * plain Subreddit, unlike getSubreddits, which may build a subclass.
     */
    public Subreddit getSubreddit(String subreddit)
    {
        String subredditName,
               subredditDescription;
        Integer subredditId;

        Cursor cursor = _db.query(TABLE_SUBREDDIT, SUBREDDIT_ALL_COLUMNS, RedditDatabase.COLUMN_SUBREDDIT + " = ?", new String[] {subreddit}, null, null, RedditDatabase.COLUMN_ID);
        cursor.moveToFirst();
        Subreddit found = null;
        while(!cursor.isAfterLast())
        {
            subredditName = cursor.getString(1);
            subredditDescription = cursor.getString(2);
            if (subredditName != null && subredditDescription != null)
            {
                found = new Subreddit(subredditName, subredditDescription);
                subredditId = cursor.getInt(0);
                found.setDatabaseId(subredditId);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return found;
    }

    /**
     * The last row read, the one with the highest _id, decides the result; null when no row has
     * this url.
     */
    public RedditVideo getVideo(String url)
    {
        Cursor cursor = _db.query(TABLE_SUBREDDIT_VIDEOS, SUBREDDIT_VIDEOS_ALL_COLUMNS, VIDEOS_COLUMN_VIDEO_URL + "=?", new String[] {url}, null, null, VIDEOS_COLUMN_ID);
        cursor.moveToFirst();
        RedditVideo found = null;
        while (!cursor.isAfterLast())
        {
            found = getVideoFromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return found;
    }

    /**
     * Same last-row rule as getVideo, but with no ORDER BY the row kept is whichever SQLite
     * returns last.
     */
    public RedditVideo getVideoById(String videoId)
    {
        Cursor cursor = _db.query(TABLE_SUBREDDIT_VIDEOS, SUBREDDIT_VIDEOS_ALL_COLUMNS, VIDEOS_COLUMN_REDDIT_POST_ID + "=?", new String[] {videoId}, null, null, null, null);
        cursor.moveToFirst();
        RedditVideo found = null;
        while (!cursor.isAfterLast())
        {
            found = getVideoFromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return found;
    }

    /**
     * Builds every subreddit in id order. For each name it looks up a string resource named
     * subreddit_class_ plus the lowercase name; when found, its value is taken as a class name and
     * instantiated by reflection, so a row can be backed by a Subreddit subclass. Example: the
     * name "videos" looks up subreddit_class_videos.
     */
    public ArrayList<Subreddit> getSubreddits()
    {
        String subredditName,
               subredditDescription;
        Integer subredditId;
        ArrayList<Subreddit> subredditList = new ArrayList<>();
        Subreddit subreddit;

        Cursor cursor = _db.query(TABLE_SUBREDDIT, SUBREDDIT_ALL_COLUMNS, null, null, null, null, COLUMN_ID);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            subredditName = cursor.getString(1);
            subredditDescription = cursor.getString(2);
            subredditId   = cursor.getInt(0);
            if (subredditName != null && subredditDescription != null)
            {
                String className = null;
                try
                {
                    // getIdentifier returns 0 for a missing resource and getString(0) then throws,
                    // which the empty catch turns into className staying null.
                    Integer id = _context.getResources().getIdentifier("subreddit_class_" + subredditName.toLowerCase(), "string", _context.getPackageName());
                    className = _context.getString(id);
                }
                catch (Exception ex)
                {
                }
                if (className != null)
                {
                    try
                    {
                        // Needs a public no-argument constructor; any failure, including a class
                        // that is not a Subreddit, falls back to a plain Subreddit.
                        subreddit = (Subreddit) Class.forName(className).newInstance();
                        subreddit.setName(subredditName);
                        subreddit.setDescription(subredditDescription);
                    }
                    catch (Exception ex)
                    {
                        subreddit = new Subreddit(subredditName, subredditDescription);
                    }

                }
                else
                {
                    subreddit = new Subreddit(subredditName, subredditDescription);
                }
                subreddit.setDatabaseId(subredditId);
                subredditList.add(subreddit);
            }
            cursor.moveToNext();
        }
        cursor.close();
        log("returning subredditList " + subredditList.size());
        return subredditList;
    }

    /**
     * Marks every row with this post id as viewed, which removes them from getSubredditVideoCount
     * and getSubredditVideoByIndex.
     */
    public void setVideoViewed(RedditVideo video)
    {
        ContentValues args = new ContentValues();
        args.put(VIDEOS_COLUMN_VIDEO_VIEWED, true);
        _db.update(TABLE_SUBREDDIT_VIDEOS, args, VIDEOS_COLUMN_REDDIT_POST_ID + "=?", new String[] {video.getId()});
    }

    /**
     * A prepended video is inserted only when its post id is new. Otherwise an existing row with a
     * database id gets only viewed, position and duration refreshed, keeping its sort_position;
     * any other video is inserted with sort_position 0.
     */
    public void updateOrAddSubredditVideo(String subreddit, RedditVideo video, boolean isPrepended)
    {
        RedditVideo currentVideo = getVideoById(video.getId());
        if (isPrepended)
        {
            if (currentVideo != null)
            {
                return;
            }
        }
        else if (currentVideo != null && currentVideo.getDatabaseId() != null)
        {
            ContentValues args = new ContentValues();
            args.put(VIDEOS_COLUMN_VIDEO_VIEWED, video.isViewed());
            args.put(VIDEOS_COLUMN_VIDEO_POSITION, video.getPosition());
            args.put(VIDEOS_COLUMN_VIDEO_DURATION, video.getDuration());
            _db.update(TABLE_SUBREDDIT_VIDEOS, args, VIDEOS_COLUMN_REDDIT_POST_ID + "=?", new String[] {video.getId()});
            return;
        }
        addSubredditVideo(subreddit, video, isPrepended);
    }

    /**
     * Counts only unviewed rows. The subreddit must exist: a null from getSubreddit makes the id
     * lookup throw.
     */
    public int getSubredditVideoCount(String subredditName)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        Cursor cursor = _db.query(TABLE_SUBREDDIT_VIDEOS, new String[] {"COUNT(*)"},
                VIDEOS_COLUMN_SUBREDDIT_ID + "=" + subreddit.getDatabaseId() + " AND " + VIDEOS_COLUMN_VIDEO_VIEWED + "=0", null, null, null, null);
        int out = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0);
        }
        cursor.close();
        return out;
    }

    /**
     * Index i is 0-based into the unviewed rows ordered by _id, the same set
     * getSubredditVideoCount counts. Example: with a count of 3, i = 3 moves past the end and the
     * method returns null.
     */
    public RedditVideo getSubredditVideoByIndex(String subredditName, int i)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        Cursor cursor = _db.query(TABLE_SUBREDDIT_VIDEOS, SUBREDDIT_VIDEOS_ALL_COLUMNS,
                VIDEOS_COLUMN_SUBREDDIT_ID + "=" + subreddit.getDatabaseId() + " AND " + VIDEOS_COLUMN_VIDEO_VIEWED + "=0",
                null, null, null, VIDEOS_COLUMN_ID);
        cursor.moveToPosition(i);
        RedditVideo out = null;
        if (!cursor.isAfterLast())
        {
            out = getVideoFromCursor(cursor);
        }
        cursor.close();
        return out;
    }

    /**
     * Returns null for an unknown subreddit; otherwise the caller owns the open cursor and must
     * close it. Hiding NSFW adds is_nsfw = 0 to the filter.
     */
    public Cursor getSubredditVideoCursor(String subredditName, boolean showNSFW)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        Cursor cursor = null;
        if (subreddit != null)
        {
            String WHERE = VIDEOS_COLUMN_SUBREDDIT_ID + "=" + subreddit.getDatabaseId();
            if (!showNSFW)
            {
                WHERE += " AND " + VIDEOS_COLUMN_IS_NSFW + " = 0";
            }
            // sort_position DESC puts prepended rows (timestamps) first, newest first, then
            // appended rows (0) in insert order by _id.
            cursor = _db.query(TABLE_SUBREDDIT_VIDEOS, SUBREDDIT_VIDEOS_ALL_COLUMNS,
                    WHERE, null, null, null, VIDEOS_COLUMN_ORDER + " DESC, " + VIDEOS_COLUMN_ID + " ASC");
        }
        return cursor;
    }

    public void removeSubredditVideos(String subredditName)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        if (subreddit != null)
        {
            _db.execSQL("DELETE FROM " + RedditDatabase.TABLE_SUBREDDIT_VIDEOS);
        }
    }

    /**
     * Appends after the current last entry, keeping sort_position a 1-based run. Example: on an
     * empty table MAX is NULL and reads as 0, so the first video gets 1. The video is also put on
     * the radio ignore list so radio picks skip it.
     */
    public void addToPlaylist(RedditVideo video)
    {
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_COLUMN_SUBREDDIT_ID, video.getSubredditDatabaseId());
        values.put(PLAYLIST_COLUMN_REDDIT_POST_ID, video.getId());
        values.put(PLAYLIST_COLUMN_VIDEO_DESCRIPTION, video.getTitle());
        values.put(PLAYLIST_COLUMN_VIDEO_IMAGE_URL, video.getImageUrl());
        values.put(PLAYLIST_COLUMN_VIDEO_NAME, video.getTitle());
        values.put(PLAYLIST_COLUMN_VIDEO_VIEWED, video.isViewed());
        values.put(PLAYLIST_COLUMN_VIDEO_URL, video.getUrl());
        values.put(PLAYLIST_COLUMN_VIDEO_POSITION, video.getPosition());
        values.put(PLAYLIST_COLUMN_VIDEO_DURATION, video.getDuration());
        values.put(PLAYLIST_COLUMN_ORDER, getMaxPlaylistOrder() + 1);
        // A post id already in the playlist breaks the UNIQUE constraint; insert then returns -1
        // and adds nothing, but the ignore-list step below still runs.
        _db.insert(TABLE_PLAYLIST_VIDEOS, null, values);
        addToRadioIgnoreList(video.getId());
    }

    /**
     * Inserts only when no row has this post id, so repeated calls keep one row; video_viewed
     * stays null until videoLoaded sets it.
     */
    public void addToRadioIgnoreList(String videoId)
    {
        Cursor c = _db.query(false, TABLE_RADIO_IGNORE_LIST, new String[] {"count(*)"},
                RADIO_IGNORE_LIST_REDDIT_POST_ID + "=?", new String[] {videoId}, null, null, null, null);
        c.moveToFirst();
        if (c.getInt(0) == 0)
        {
            ContentValues values = new ContentValues();
            values.put(RADIO_IGNORE_LIST_REDDIT_POST_ID, videoId);
            _db.insert(TABLE_RADIO_IGNORE_LIST, null, values);
        }
        c.close();
    }

    /**
     * True when at least one playlist row has the video's post id.
     */
    public boolean isInPlaylist(RedditVideo video)
    {
        Cursor cursor = _db.query(TABLE_PLAYLIST_VIDEOS,
                new String[] {"COUNT(*)"}, PLAYLIST_COLUMN_REDDIT_POST_ID + "=?", new String[] {video.getId()}, null, null, null);
        int out = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0);
        }
        cursor.close();
        return out > 0;
    }

    /**
     * Writes the value as given; callers must keep sort_position 1..n without gaps or repeats,
     * since getPlaylistVideo, getPlaylistPosition and removePlaylistVideo rely on that.
     */
    public void updateOrder(RedditVideo video, int order)
    {
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_COLUMN_ORDER, order);
        _db.update(TABLE_PLAYLIST_VIDEOS, values, PLAYLIST_COLUMN_REDDIT_POST_ID + "=?", new String[] {video.getId()});
    }

    /**
     * Always returns a new empty list; playlist contents are read through getPlaylistCursor or
     * getPlaylistVideo instead.
     */
    public List<RedditVideo> getPlaylist()
    {
        return new ArrayList<>();
    }

    public int getPlaylistCount()
    {
        Cursor cursor = _db.query(TABLE_PLAYLIST_VIDEOS, new String[] {"COUNT(*)"}, null, null, null, null, null);
        cursor.moveToFirst();
        int out = 0;
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0);
        }
        cursor.close();
        return out;
    }

    /**
     * Playlist rows in sort_position order; the caller must close the returned cursor.
     */
    public Cursor getPlaylistCursor()
    {
        return _db.query(TABLE_PLAYLIST_VIDEOS, PLAYLIST_ALL_COLUMNS, null, null, null, null, PLAYLIST_COLUMN_ORDER, null);
    }

    /**
     * MAX over an empty table is NULL, which getInt reads as 0.
     */
    private int getMaxPlaylistOrder()
    {
        Cursor cursor = _db.query(TABLE_PLAYLIST_VIDEOS, new String[] {"MAX(" + PLAYLIST_COLUMN_ORDER + ")"}, null, null, null, null, null);
        cursor.moveToFirst();
        int out = 0;
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0);
        }
        cursor.close();
        return out;
    }

    /**
     * Maps a 0-based position to sort_position position + 1. Example: position 0 reads the row
     * with sort_position 1; null when no row has that value.
     */
    public RedditVideo getPlaylistVideo(int position)
    {
        Cursor cursor = _db.query(TABLE_PLAYLIST_VIDEOS, PLAYLIST_ALL_COLUMNS, PLAYLIST_COLUMN_ORDER + "=" + (position + 1), null, null, null, null);
        cursor.moveToFirst();
        RedditVideo out = null;
        if (!cursor.isAfterLast())
        {
            out = getVideoFromCursor(cursor);
        }
        cursor.close();
        return out;
    }

    /**
     * Inverse of getPlaylistVideo: sort_position 3 gives 2, and -1 means the video is not in the
     * playlist.
     */
    public int getPlaylistPosition(String videoId)
    {
        Cursor cursor = _db.query(TABLE_PLAYLIST_VIDEOS, new String[] {PLAYLIST_COLUMN_ORDER}, PLAYLIST_COLUMN_REDDIT_POST_ID + "=?", new String[] {videoId}, null, null, null);
        cursor.moveToFirst();
        int out = -1;
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0) - 1;
        }
        cursor.close();
        return out;
    }

    /**
     * Deletes the entry at a 0-based position and shifts later entries down by one to close the
     * gap. Example: with orders 1, 2 and 3, position 1 deletes order 2, then 3 becomes 2.
     */
    public void removePlaylistVideo(int position)
    {
        position++;
        _db.execSQL("DELETE FROM playlist_videos WHERE sort_position = " + position);
        _db.execSQL("UPDATE playlist_videos SET sort_position = sort_position - 1 WHERE sort_position > " + position);
    }

    /**
     * Reads columns strictly by index in the order of SUBREDDIT_VIDEOS_ALL_COLUMNS, so it serves
     * video and playlist cursors and the radio query, whose extra post_id column at index 11 is
     * ignored. Returns null when name or url is null. Each call runs one more query through
     * isInPlaylist.
     */
    public RedditVideo getVideoFromCursor(Cursor cursor)
    {
        Integer   id,
                  subredditId,
                  position,
                  duration;
        String videoName,
                videoDescription,
                videoUrl,
                videoImageUrl,
                videoId;
        Boolean viewed,
        isNSFW;
        RedditVideo found;

        found = null;

        id      = cursor.getInt(0);
        subredditId = cursor.getInt(1);
        videoId = cursor.getString(2);
        videoName = cursor.getString(3);
        videoDescription = cursor.getString(4);
        videoUrl = cursor.getString(5);
        videoImageUrl = cursor.getString(6);
        // A flag counts as true only when it is exactly 1; a null column reads as 0, so false.
        viewed = cursor.getInt(7) == 1;
        position = cursor.getInt(8);
        duration = cursor.getInt(9);
        isNSFW = cursor.getInt(10) == 1;

        if (videoName != null && videoUrl != null)
        {
            found = new RedditVideo();
            found.setTitle(videoName);
            found.setUrl(videoUrl);
            found.setImageUrl(videoImageUrl);
            found.setId(videoId);
            found.setViewed(viewed);
            found.setPosition(position);
            found.setDuration(duration);
            found.setDatabaseId(id);
            found.setIsNSFW(isNSFW);
            found.setSubredditDatabaseId(subredditId);
            found.setInPlaylist(isInPlaylist(found));
        }

        return found;
    }

    /**
     * Only updates an existing ignore-list row; an id never passed to addToRadioIgnoreList stays
     * unmarked.
     */
    public void videoLoaded(String videoId)
    {
        ContentValues values = new ContentValues();
        values.put(RADIO_IGNORE_LIST_VIDEO_VIEWED, 1);
        _db.update(TABLE_RADIO_IGNORE_LIST, values, RADIO_IGNORE_LIST_REDDIT_POST_ID + "=?", new String[] {videoId});
    }

    /**
     * False when the id has no row or its video_viewed is still null or 0.
     */
    public boolean isVideoViewed(String videoId)
    {
        Cursor c = _db.query(TABLE_RADIO_IGNORE_LIST, new String[] {RADIO_IGNORE_LIST_VIDEO_VIEWED},
                RADIO_IGNORE_LIST_REDDIT_POST_ID + "=?", new String[] {videoId}, null, null, null, null);
        c.moveToFirst();
        boolean out = false;
        if (!c.isAfterLast())
        {
            out = c.getInt(0) > 0;
        }
        c.close();
        return out;
    }

    /**
     * Picks the first subreddit video, in the subreddit cursor's order, whose post id is neither
     * on the radio ignore list nor in the playlist. The LEFT JOIN with b.post_id IS NULL keeps
     * only rows with no ignore-list match. Returns null when nothing is left; the subreddit must
     * exist.
     */
    public RedditVideo getRedditRadioVideo(String subredditName)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        String sql = "SELECT DISTINCT " + StringUtils.join(SUBREDDIT_VIDEOS_ALL_COLUMNS, ',') + ", b.post_id " +
                "FROM " + TABLE_SUBREDDIT_VIDEOS + " a " +
                "LEFT JOIN " + TABLE_RADIO_IGNORE_LIST + " b ON a.subreddit_post_id = b." + RADIO_IGNORE_LIST_REDDIT_POST_ID + " " +
                "WHERE b.post_id IS NULL AND a.subreddit_post_id NOT IN (" + SQL_PLAYLIST_VIDEO_ID + ")" +
                " AND a." + VIDEOS_COLUMN_SUBREDDIT_ID + "=?" +
                " ORDER BY sort_position DESC, " + VIDEOS_COLUMN_ID + " ASC";
        Cursor cursor = _db.rawQuery(sql, new String[] {String.valueOf(subreddit.getDatabaseId())});
        cursor.moveToFirst();
        RedditVideo out = null;
        if (!cursor.isAfterLast())
        {
            out = getVideoFromCursor(cursor);
        }
        cursor.close();
        return out;
    }

    /**
     * Counts the same rows getRedditRadioVideo chooses from, so a count of 0 means that method
     * returns null.
     */
    public int getRedditRadioVideoCount(String subredditName)
    {
        Subreddit subreddit = getSubreddit(subredditName);
        String sql = "SELECT COUNT(*) FROM " + TABLE_SUBREDDIT_VIDEOS + " a " +
                "LEFT JOIN " + TABLE_RADIO_IGNORE_LIST + " b ON a.subreddit_post_id = b." + RADIO_IGNORE_LIST_REDDIT_POST_ID + " " +
                "WHERE b.post_id IS NULL AND a.subreddit_post_id NOT IN (" + SQL_PLAYLIST_VIDEO_ID + ")" +
                " AND a." + VIDEOS_COLUMN_SUBREDDIT_ID + "=?" +
                " ORDER BY sort_position DESC, " + VIDEOS_COLUMN_ID + " ASC";
        Cursor cursor = _db.rawQuery(sql, new String[] {String.valueOf(subreddit.getDatabaseId())});
        int out = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            out = cursor.getInt(0);
        }
        cursor.close();
        return out;
    }
}
