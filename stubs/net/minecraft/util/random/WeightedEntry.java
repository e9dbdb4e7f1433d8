// Stand-in for Minecraft's WeightedEntry: something with a weight for weighted random picks.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight m_142631_();

    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;
        public IntrusiveBase(int weight) { this.weight = Weight.m_146282_(weight); }
        public IntrusiveBase(Weight weight) { this.weight = weight; }
        @Override public Weight m_142631_() { return weight; }
    }
}
