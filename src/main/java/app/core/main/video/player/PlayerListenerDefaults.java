package app.core.main.video.player;

import app.core.main.player.listener.PlayerListener;

/** A player listener to override only the calls one needs. */
public abstract class PlayerListenerDefaults implements PlayerListener {
}
