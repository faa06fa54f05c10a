// Stand-in for PlayerRevive's IBleeding: whether a player is bleeding out, and the ticks left.
package team.creative.playerrevive.api;

public interface IBleeding {
    boolean isBleeding();

    int timeLeft();
}
