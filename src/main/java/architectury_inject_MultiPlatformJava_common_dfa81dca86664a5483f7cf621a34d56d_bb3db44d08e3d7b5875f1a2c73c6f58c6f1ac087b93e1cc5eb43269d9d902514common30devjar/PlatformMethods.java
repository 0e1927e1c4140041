package architectury_inject_MultiPlatformJava_common_dfa81dca86664a5483f7cf621a34d56d_bb3db44d08e3d7b5875f1a2c73c6f58c6f1ac087b93e1cc5eb43269d9d902514common30devjar;

public final class PlatformMethods {
	/**
	 * Returns the platform this build targets.
	 */
	public static String getCurrentTarget() {
		// Fixed at build time, so every call returns the same value.
		return "fabric";

	}
}
