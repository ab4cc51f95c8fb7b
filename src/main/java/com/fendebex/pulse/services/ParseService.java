/*
 * Bound Android service that writes setlists and songs to the Parse local datastore. Each save or
 * edit first queries local, not-deleted records; on a name clash it renames the object with
 * checkName and calls itself again until the name is free. It then pins the object, asks for a
 * cloud save with saveToCloudIfNeeded and posts an EventBus event for the UI. Deletes either unpin
 * the song or set deletedLocally and update locally. Clients bind and reach the instance through
 * LocalBinder, and all results arrive in Parse callbacks.
 */
package com.fendebex.pulse.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fendebex.commons.util.MeasureUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.base.App;
import com.fendebex.pulse.ui.library.setlists.eventbus.AddedToSetlistEvent;
import com.fendebex.pulse.ui.library.setlists.eventbus.DeleteSetlistEvent;
import com.fendebex.pulse.ui.library.setlists.eventbus.NewSetlistEvent;
import com.fendebex.pulse.ui.library.setlists.eventbus.UpdateSetlistEvent;
import com.fendebex.pulse.ui.library.songs.eventbus.DeleteSongEvent;
import com.fendebex.pulse.ui.library.songs.eventbus.NewSongEvent;
import com.fendebex.pulse.ui.library.songs.eventbus.RemoveSongEvent;
import com.fendebex.pulse.ui.library.songs.eventbus.SongUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ParseService extends Service {

  /**
   * Returns the enclosing service itself, so a client in the same process can call its methods
   * directly after binding.
   */
  public class LocalBinder extends Binder {
    public ParseService getService() {
      return ParseService.this;
    }
  }

  // Binder given to clients
  private final IBinder mBinder = new LocalBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  /**
   * A clash needs more than one match here, so a single match (which can be the edited setlist
   * itself) is allowed. With two matches the name gets a suffix and the check runs again.
   * UpdateSetlistEvent is posted only when the pin succeeds.
   */
  public void editSetlistLocally(Setlist setlist) {

    ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
    query.fromLocalDatastore();
    query.whereEqualTo("name", setlist.getName());
    query.whereEqualTo("libraryId", setlist.getLibraryId());
    query.whereEqualTo("deletedLocally", false);
    query.findInBackground((list, e) -> {
      if (e == null && list != null && list.size() > 1) {
        setlist.setName(checkName(list.get(0).getName()));
        editSetlistLocally(setlist);
      } else {
        setlist.pinInBackground(e1 -> {
          if (e1 == null) {
            setlist.saveToCloudIfNeeded(getApplicationContext());
            EventBus.getDefault().post(new UpdateSetlistEvent(setlist));
          }
        });
      }
    });
  }

  /**
   * Same as the two-argument form with duplicate false.
   */
  public void saveSetlistLocally(Setlist setlist) {
    saveSetlistLocally(setlist, false);
  }

  /**
   * this  method is used to save a parse object Setlist
   */
  public void saveSetlistLocally(Setlist setlist, boolean duplicate) {

    ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
    query.fromLocalDatastore();
    query.whereEqualTo("name", setlist.getName());
    query.whereEqualTo("libraryId", setlist.getLibraryId());
    query.whereEqualTo("deletedLocally", false);

    query.findInBackground(new FindCallback<Setlist>() {
      @Override
      public void done(List<Setlist> list, ParseException e) {
        // Any match counts as a clash, and the renaming repeats until no setlist in the library
        // has that name. For example, with "Gig" and "Gig (2)" both present, the name goes "Gig" →
        // "Gig (2)" → "Gig (3)".
        if (e == null && list != null && list.size() > 0) {
          String name = checkName(list.get(0).getName());
          setlist.setName(name);
          saveSetlistLocally(setlist, duplicate);
        } else {

          ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
          query.fromLocalDatastore();
          query.orderByDescending("position");
          // The pin runs inside this callback whatever it returns, including an error.
          query.getFirstInBackground(new GetCallback<Setlist>() {
            @Override
            public void done(Setlist object, ParseException e) {

              setlist.pinInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                  if (e == null) {
                    setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());

                    // The duplicate flag is passed through to subscribers unchanged.
                    EventBus.getDefault().post(new NewSetlistEvent(setlist, duplicate));
                  }
                }
              });
            }
          });
        }
      }
    });
  }

  public void editSetlistNameLocally(Setlist setlist, String newName) {

    ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
    query.fromLocalDatastore();
    query.whereEqualTo("name", newName);
    query.whereEqualTo("deletedLocally", false);
    // This query has no library filter, so the new name must be unique across every local
    // setlist not deleted locally. The name is assigned only after a free candidate is found.
    query.findInBackground(new FindCallback<Setlist>() {
      @Override
      public void done(List<Setlist> list, ParseException e) {
        // If the setlist is among the results, one match is itself and is allowed; otherwise any
        // match is a clash. A free name is assigned and pinned, but no cloud save is requested,
        // and the event posted is NewSetlistEvent.
        if (e == null && list != null && list.size() > (list.contains(setlist) ? 1 : 0)) {
          String name = checkName(list.get(0).getName());
          editSetlistNameLocally(setlist, name);
        } else {
          setlist.setName(newName);
          setlist.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
              if (e == null) {
                EventBus.getDefault().post(new NewSetlistEvent(setlist));
              }
            }
          });

        }
      }
    });
  }

  /**
   * this method is used to save a parse object Song
   *
   * @param song
   */
  public void saveParseSongLocally(Song song) {

    // Same clash loop as saveSetlistLocally. Any match in the song's library forces a rename.
    ParseQuery<Song> query = ParseQuery.getQuery(Song.class);
    query.fromLocalDatastore();
    query.whereEqualTo("name", song.getName());
    query.whereEqualTo("deletedLocally", false);
    query.whereEqualTo("libraryId", song.getLibraryId());

    query.findInBackground(new FindCallback<Song>() {
      @Override
      public void done(List<Song> list, ParseException e) {
        if (e == null && list != null && list.size() > 0) {

          String name = checkName(list.get(0).getName());
          song.setName(name);
          saveParseSongLocally(song);
        } else {
          song.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
              if (e == null) {
                // The event is posted before the cloud save is requested.
                EventBus.getDefault().post(new NewSongEvent(song));

                song.saveToCloudIfNeeded(getApplicationContext());
              }
            }
          });
        }
      }
    });
  }

  /**
   * Two queries start at once, the section update and the song save. Neither waits for the other,
   * so their callbacks can finish in either order.
   */
  public void editParseSongLocally(Song song, int position) {

    ParseQuery<SongSection> query2 = ParseQuery.getQuery(SongSection.class);
    query2.fromLocalDatastore();
    // Only the song's first section ID is looked up, so the song is expected to have at least one.
    query2.whereEqualTo("uniqueId", song.getSongSectionIds().get(0));
    query2.findInBackground(new FindCallback<SongSection>() {
      @Override
      public void done(List<SongSection> list, ParseException e) {

        if (e == null && list != null && list.size() > 0) {
          list.get(0).updateLocally(e1 -> null);
          // The cloud save is requested right after updateLocally is started, not from its
          // callback.
          list.get(0).saveToCloudIfNeeded(ParseService.this.getApplicationContext());

        }
      }
    });

    ParseQuery<Song> query3 = ParseQuery.getQuery(Song.class);
    query3.fromLocalDatastore();
    query3.whereEqualTo("name", song.getName());
    query3.whereEqualTo("deletedLocally", false);
    query3.whereEqualTo("libraryId", song.getLibraryId());

    query3.findInBackground(new FindCallback<Song>() {
      @Override
      public void done(List<Song> list, ParseException e) {
        // As in editSetlistLocally, more than one match is needed for a rename. The recursive call
        // keeps the same list position for SongUpdateEvent.
        if (e == null && list != null && list.size() > 1) {

          String newName = checkName(list.get(0).getName());
          song.setName(newName);
          editParseSongLocally(song, position);

        } else {
          song.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
              if (e == null) {
                song.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
                EventBus.getDefault().post(new SongUpdateEvent(song, position));

              }
            }
          });
        }
      }
    });

  }


  /**
   * Hard delete. The song is removed from every local setlist holding it, and then it is unpinned.
   * The unpin does not wait for the setlist pins, and DeleteSongEvent is posted only if the unpin
   * succeeds. If the setlist query fails, nothing changes.
   */
  public void deleteSong(Song song, int position) {

    List<Song> songs = new ArrayList<>();
    songs.add(song);

    ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
    query.fromLocalDatastore();
    query.whereContainedIn("songs", songs);

    query.findInBackground(new FindCallback<Setlist>() {
      @Override
      public void done(List<Setlist> setlists, ParseException e) {
        if (e == null) {
          for (Setlist setlist : setlists) {
            ArrayList<Song> setlistSongs = setlist.getSongs();
            setlistSongs.remove(song);
            setlist.setSongs(setlistSongs);
            setlist.pinInBackground(e1 -> {
              if (e1 == null) {
                setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
              }
            });
          }

          song.unpinInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
              if (e == null) {

                EventBus.getDefault().post(new DeleteSongEvent(song, position));

              }
            }
          });

        }
      }
    });
  }

  /**
   * Soft delete. Setlists are matched by their songIds containing the song's uniqueId, not by the
   * song object. The song is marked deletedLocally instead of being unpinned.
   */
  public void removeFromSetlistsAndDeleteSong(Song song, int position) {

    ArrayList<String> list = new ArrayList<>();
    list.add(song.getUniqueId());

    ParseQuery<Setlist> query1 = ParseQuery.getQuery(Setlist.class);
    query1.fromLocalDatastore();
    query1.whereContainsAll("songIds", list);
    query1.findInBackground(new FindCallback<Setlist>() {
      @Override
      public void done(List<Setlist> setlists, ParseException e) {
        if (e == null) {
          for (Setlist setlist : setlists) {
            ArrayList<Song> songs = setlist.getSongs();
            songs.remove(song);
            setlist.setSongs(songs);
            try {
              // This is a blocking pin inside the callback. If it fails, that setlist's cloud save
              // is skipped and the loop goes on to the next one.
              setlist.pin();
              setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
            } catch (com.parse.ParseException e2) {
            }
          }

          // Only the first section is marked deleted, and only when it is non-null.
          if (song.getSections().get(0) != null) {
            ((SongSection) song.getSections().get(0)).setDeletedLocally(true);
            ((SongSection) song.getSections().get(0)).updateLocally(e1 -> null);
          }
          song.setDeletedLocally(true);
          song.updateLocally(e1 -> {
            if (e1 == null) {
              song.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
              // A sticky post lets subscribers that register later still receive the delete.
              EventBus.getDefault().postSticky(new DeleteSongEvent(song, position));
            } else {
              SbLog.loge("removeFromSetlistsAndDeleteSong", "Error in deleting " + e1.getMessage());
            }
            return null;
          });

        } else if (e.getMessage() != null) {
          // An error with a null message is not logged.
          SbLog.loge("removeFromSetlistsAndDeleteSong", e.getMessage());
        }
      }
    });
  }

  /**
   * Soft delete. The local cover image is deleted before the update result is known.
   * DeleteSetlistEvent is posted only after a successful local update.
   */
  public void deleteSetlist(Setlist setlistArrayList, int position) {

    setlistArrayList.setDeletedLocally(true);
    setlistArrayList.deleteLocalCoverImage(App.instance().getApplicationContext());
    setlistArrayList.updateLocally(e -> {
      if (e == null) {
        setlistArrayList.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
        EventBus.getDefault().post(new DeleteSetlistEvent(setlistArrayList, position));
      }
      return null;
    });
  }

  /**
   * The song is removed from the setlist's list in memory before the pin. RemoveSongEvent is
   * posted only if the pin succeeds.
   */
  public void removeSong(Setlist setlist, Song song, int position) {

    ArrayList<Song> songs = setlist.getSongs();
    songs.remove(song);
    setlist.setSongs(songs);

    setlist.pinInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
          EventBus.getDefault().post(new RemoveSongEvent(song, position));
        }
      }
    });

  }

  /**
   * IDs are appended to getSongIds() with no duplicate check, so a song already in the setlist is
   * added again. With sticky true, nothing is pinned or saved here; only a sticky
   * AddedToSetlistEvent is posted.
   */
  public void addToSetlist(Setlist setlist, ArrayList<Song> songs, boolean sticky) {

    for (Song song : songs) {
      setlist.getSongIds().add(song.getUniqueId());
    }
    if (!sticky) {
      setlist.pinInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          if (e == null) {
            setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
            EventBus.getDefault().post(new AddedToSetlistEvent(setlist, songs));
          } else {
            SbLog.loge("adding to setlist failed " + e.getMessage());
          }
        }
      });
    } else {
      EventBus.getDefault().postSticky(new AddedToSetlistEvent(setlist, songs));
    }
  }

  /**
   * The same songs are appended to each setlist. Each setlist is pinned on its own and posts its
   * own event, so a failure affects only that setlist.
   */
  public void addToSetlists(List<Setlist> setlists, ArrayList<Song> songs) {
    setlists.forEach(setlist -> {
      ArrayList<Song> songs2 = setlist.getSongs();
      songs2.addAll(songs);
      setlist.setSongs(songs2);
      setlist.pinInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          if (e == null) {
            setlist.saveToCloudIfNeeded(ParseService.this.getApplicationContext());
            EventBus.getDefault().post(new AddedToSetlistEvent(setlist, songs));
          } else {
            SbLog.loge("adding to setlist failed " + e.getMessage());
          }
        }
      });
    });
  }

  /**
   * Builds the next candidate name. A trailing numeric "(n)" becomes "(n+1)"; any other name gets
   * " (2)" appended. The name must be non-empty, because the last character is read.
   */
  public String checkName(String name) {
    char[] charName = name.toCharArray();
    int length = name.length();
    char a = ')';


    if (charName[length - 1] == a) {
      // A trailing ')' without any '(' falls through to the " (2)" case, for example "Song)" →
      // "Song) (2)".
      int test = name.lastIndexOf('(');
      if (test != -1) {
        // A name of exactly "()" has length 2 and becomes "() (2)".
        if (length > 2) {
          // The text between the last '(' and the closing ')'. For "Song (2)" that is "2".
          String number = name.substring(test + 1, length - 1);
          if (MeasureUtils.isNumeric(number)) {
            int num = Integer.parseInt(String.valueOf(number));
            num = num + 1;
            // The text before '(' is kept, including its space. Tracing "Song (2)": test is 5, so
            // the result is "Song " + "(3)" = "Song (3)".
            return name.substring(0, test) + "(" + num + ")";
          } else {
            // A non-numeric suffix is kept, for example "Mix (b)" → "Mix (b) (2)".
            return name + " " + "(2)";
          }
        } else {
          return name + " " + "(2)";
        }
      } else {
        return name + " " + "(2)";
      }
    } else {
      return name + " " + "(2)";
    }
  }

}
