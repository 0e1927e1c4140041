// Stand-in for Fabric Loader's ModInitializer (not the real library): the `main` entry point type.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
