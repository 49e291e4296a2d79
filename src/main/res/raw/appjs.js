// The reader page's script: reports taps to the app through window.nativeEventHandler.onEvent
// ("click", element JSON) and lets the app swap a media source for a local copy (changeMediaSrc).
(function () {
  function send(element) {
    if (window.nativeEventHandler) {
      window.nativeEventHandler.onEvent('click', JSON.stringify(element));
    }
  }

  function imageSrc(img) {
    return img.getAttribute('data-src') || img.getAttribute('src') || '';
  }

  function caption(img) {
    var figure = img.closest('figure');
    var figcaption = figure ? figure.querySelector('figcaption') : null;
    return figcaption ? figcaption.textContent.trim() : (img.getAttribute('alt') || '');
  }

  document.addEventListener('click', function (event) {
    var target = event.target;
    var related = target.closest('[data-related]');
    if (related) {
      event.preventDefault();
      send({ tag: 'RELATED', src: related.getAttribute('data-related') });
      return;
    }
    if (target.tagName === 'IMG') {
      var slideshow = target.closest('.feature-slideshow');
      event.preventDefault();
      if (slideshow) {
        var images = [];
        var captions = [];
        slideshow.querySelectorAll('img').forEach(function (img) {
          images.push(imageSrc(img));
          captions.push(caption(img));
        });
        send({ tag: 'SLIDESHOW', images: images, captions: captions });
      } else {
        send({ tag: 'IMG', src: imageSrc(target), caption: caption(target) });
      }
      return;
    }
    var link = target.closest('a[href]');
    if (link) {
      event.preventDefault();
      send({ tag: 'A', href: link.href });
    }
  }, true);

  window.changeMediaSrc = function (type, src, localUrl) {
    document.querySelectorAll(type).forEach(function (media) {
      if (media.getAttribute('src') !== src) return;
      var time = media.currentTime;
      var playing = !media.paused;
      media.setAttribute('src', localUrl);
      media.load();
      media.currentTime = time;
      if (playing) media.play();
    });
  };
})();
