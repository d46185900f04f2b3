package repositories

/**
 * Where the coverage map's city search takes its cities from.
 */
interface CityRepository
