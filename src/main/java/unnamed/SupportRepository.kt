/*
 * Repository type that adds no members of its own to BaseRepository.
 */
package unnamed

interface SupportRepository : BaseRepository
