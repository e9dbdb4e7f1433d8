// Stand-in for com.mojang.brigadier.suggestion.SuggestionProvider: skeleton; members are added as the project uses them.
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<T> {
}
