// Stand-in for Minecraft's PlayerTeam: a scoreboard team, its display name and its players' names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private Component displayName;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * This tells no scoreboard of the change, unlike Minecraft, which notifies the team's
     * scoreboard.
     */
    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public Collection<String> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
