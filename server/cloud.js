// Cloud code of the local server: what the app leaves to the backend.

// A new Collection saved without collection_id (ParseCollectionRepository.createCollection) gets
// the next id of its owner: the owner's collectionCounter is raised by one and the collection
// takes -1000 - counter (user playlists have ids of -1000 and below). The owner pointer, whose
// name the app shows, is set from the saving user.
Parse.Cloud.beforeSave('Collection', async (request) => {
  const collection = request.object;
  if (request.original) return;
  let user = request.user;
  if (!user && collection.get('uid')) {
    user = await new Parse.Query(Parse.User).get(collection.get('uid'), { useMasterKey: true });
  }
  if (!user) return;
  if (!collection.has('owner')) collection.set('owner', user);
  if (collection.has('collection_id')) return;
  user.increment('collectionCounter');
  await user.save(null, { useMasterKey: true });
  collection.set('collection_id', -1000 - user.get('collectionCounter'));
});

// The app filters a program's items with whereEqualTo("programs", name), meaning "the programs
// array holds name"; the PostgreSQL adapter compares arrays only through $all, so such a query is
// asked as containsAll("programs", [name]).
for (const className of ['Article', 'Video']) {
  Parse.Cloud.beforeFind(className, (request) => {
    const program = request.query.toJSON().where.programs;
    if (typeof program === 'string') request.query.containsAll('programs', [program]);
  });
}

// An item's like_count counts its likes: the Activity rows with action "like" and object_id
// "article:<id>" or "video:<id>" (ParseCollectionRepository.likeItem saves them; an unlike deletes
// them). A saved like raises the count by one, a deleted like lowers it by one.
async function countLike(activity, amount) {
  const [type, id] = (activity.get('object_id') || '').split(':');
  const className = { article: 'Article', video: 'Video' }[type];
  if (activity.get('action') !== 'like' || !className) return;
  const item = await new Parse.Query(className).equalTo(`${type}_id`, Number(id)).first({ useMasterKey: true });
  if (!item) return;
  item.increment('like_count', amount);
  await item.save(null, { useMasterKey: true });
}
Parse.Cloud.afterSave('Activity', (request) => (request.original ? undefined : countLike(request.object, 1)));
Parse.Cloud.afterDelete('Activity', (request) => countLike(request.object, -1));
