// Stand-in for Minecraft's WorldCoordinates: three absolute or "~"-relative coordinates resolved against the command source's position; no "^" local coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(boolean[] relative, double[] value) {
    static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType ERROR_LOCAL = new SimpleCommandExceptionType(new LiteralMessage("Local coordinates (^) are not supported here"));

    /** Reads "x y z"; absolute values are whole numbers when {@code integers}; {@code centerCorrect} adds 0.5 to whole absolute x and z. */
    static WorldCoordinates read(StringReader reader, boolean integers, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean[] relative = new boolean[3];
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw ERROR_NOT_COMPLETE.createWithContext(reader);
            }
            // A leading ^ always fails here. Minecraft's block and position arguments accept ^ and
            // read the three values as local coordinates relative to the source's facing.
            if (reader.peek() == '^') throw ERROR_LOCAL.createWithContext(reader);
            if (reader.peek() == '~') {
                relative[i] = true;
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') value[i] = reader.readDouble();
            } else {
                int numberStart = reader.getCursor();
                value[i] = integers ? reader.readInt() : reader.readDouble();
                String text = reader.getString().substring(numberStart, reader.getCursor());
                if (centerCorrect && i != 1 && !text.contains(".")) value[i] += 0.5;
            }
        }
        return new WorldCoordinates(relative, value);
    }

    public Vec3 m_6955_(CommandSourceStack source) {
        Vec3 at = source.m_81371_();
        return new Vec3(relative[0] ? at.f_82479_ + value[0] : value[0],
                relative[1] ? at.f_82480_ + value[1] : value[1],
                relative[2] ? at.f_82481_ + value[2] : value[2]);
    }
}
