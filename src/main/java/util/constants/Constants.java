/*
 * Interface whose DEFAULT constant is its one private-constructor implementation, which itself
 * holds no members.
 */
package util.constants;

public interface Constants {

    DefaultConstants DEFAULT = DefaultConstants.INSTANCE;

    final class DefaultConstants implements Constants {

        private DefaultConstants() {

        }

        static final DefaultConstants INSTANCE = new DefaultConstants();
    }
}
