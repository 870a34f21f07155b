// Stand-in for MineColonies' MessageUtils: builds a citizen's chat message and sends it to a colony's players.
package com.minecolonies.api.util;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class MessageUtils {
    private MessageUtils() {
    }

    /** A message about the citizen: the translated text of the key. */
    public static MessageBuilder forCitizen(AbstractEntityCitizen citizen, String key) {
        return new MessageBuilder(Component.translatable(key));
    }

    public static class MessageBuilder {
        private final Component message;
        private IColony colony;

        MessageBuilder(Component message) {
            this.message = message;
        }

        public MessageBuilder sendTo(IColony colony) {
            this.colony = colony;
            return this;
        }

        public void forAllPlayers() {
            if (colony == null) {
                return;
            }
            for (Player player : colony.getMessagePlayerEntities()) {
                player.sendSystemMessage(message);
            }
        }
    }
}
