// Stand-in for Minecraft's Mob: a living entity steered by a navigation and a move control (written from this mod's calls).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected MoveControl moveControl;
    protected PathNavigation navigation;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
    }

    /** The navigation made once in the constructor; subclasses supply their own. */
    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level) {
        };
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    /** On the server the navigation picks the next wanted position, then the move control steps there. */
    @Override
    public void tick() {
        // Minecraft runs navigation and move control from its AI step, together with goals and
        // look and jump controls; here only these two run.
        super.tick();
        if (!level().isClientSide) {
            navigation.tick();
            moveControl.tick();
        }
    }
}
