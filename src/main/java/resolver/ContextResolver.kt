package resolver

/**
 * What the config parser gives back: Success with the parsed config, or Failure with the reason.
 */
abstract class ContextResolver
